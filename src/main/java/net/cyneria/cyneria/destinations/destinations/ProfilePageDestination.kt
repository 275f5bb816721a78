/*
 * Maps the profile page to a navigation route that carries one required string argument,
 * propertyUuid. Callers build a Direction through invoke, which appends the serialized UUID to the
 * base route. The navigation library matches that path against route and reads the argument back
 * through argsFrom, from either a Bundle or a SavedStateHandle. Content then passes the UUID to
 * ProfilePage, together with the auth view model and window width class taken from the dependency
 * container.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.ProfilePage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object ProfilePageDestination : TypedDestination<ProfilePageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String
    ): Direction {
        // For propertyUuid "abc" this yields "profile_page/" followed by the serialized "abc",
        // which fills the {propertyUuid} slot in route.
        return Direction(
            baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
        )
    }

    override val baseRoute: String = "profile_page"

    override val route: String = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // require throws if the container holds no AuthViewModel or WindowWidthSizeClass, so both
        // must be available before this page is shown.
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        ProfilePage(
            dependencyContainer.require<AuthViewModel>(),
            dependencyContainer.require<WindowWidthSizeClass>(),
            destinationsNavigator,
            propertyUuid
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        // A missing argument stops with a RuntimeException instead of yielding a null or empty
        // UUID, because NavArgs needs a non-null value.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    data class NavArgs(
        val propertyUuid: String
    )
}
