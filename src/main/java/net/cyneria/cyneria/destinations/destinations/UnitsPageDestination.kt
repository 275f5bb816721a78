/*
 * Defines the navigation destination for the units page, keyed by a single required propertyUuid
 * path argument. invoke builds the route, and the arguments list declares it. Both argsFrom
 * overloads read it back from a Bundle or SavedStateHandle and throw if it is absent. Content
 * passes it, with the navigator and two dependencies from the container, to UnitsPage.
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
import net.lorrodor.cyneria.pages.UnitsPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object UnitsPageDestination : TypedDestination<UnitsPageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid)
    }

    /**
     * For propertyUuid "p1", the string is "units_page/" followed by the serialized "p1". It fills
     * the single segment of the route template.
     */
    operator fun invoke(
        propertyUuid: String,
    ): Direction = Direction(
        baseRoute + "/" +
                DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
    )

    override val baseRoute = "units_page"

    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // Destructures the only component of NavArgs.
        val (propertyUuid) = navArgs

        // The arguments are positional, and propertyUuid comes last here, unlike UnitInfoPage,
        // which takes its navigation values first.
        UnitsPage(
            destinationsNavigator,
            dependencyContainer.require<WindowWidthSizeClass>(),
            dependencyContainer.require<AuthViewModel>(),
            propertyUuid,
        )
    }

    /**
     * A missing propertyUuid throws a RuntimeException instead of producing NavArgs.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    /**
     * Uses the same key and the same failure as the Bundle overload.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    data class NavArgs(
        val propertyUuid: String
    )

}
