/*
 * Binds the create-visitor screen to a route whose single path segment is the required string
 * propertyUuid. Calling invoke produces the Direction, and navigation matches it using route and
 * the arguments list. Either argsFrom overload restores NavArgs from saved state and throws when
 * the key is missing. Content then supplies the navigator, the window width class and the auth
 * view model to the page.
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
import net.lorrodor.cyneria.pages.CreateVisitorPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object CreateVisitorPageDestination : TypedDestination<CreateVisitorPageDestination.NavArgs> {

    data class NavArgs(
        val propertyUuid: String
    )

    override val baseRoute = "create_visitor_page"

    /**
     * The placeholder name has to equal the string key used everywhere else in this object.
     */
    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    /**
     * A propertyUuid of xyz becomes create_visitor_page/ followed by xyz serialized by
     * DestinationsStringNavType, the same type that argsFrom reads with.
     */
    operator fun invoke(propertyUuid: String): Direction = Direction(
        route = baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
    )

    /**
     * This delegates to the string overload, so both entry points produce the same route.
     */
    override fun invoke(navArgs: NavArgs): Direction = invoke(propertyUuid = navArgs.propertyUuid)

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // Positional destructuring takes the first NavArgs component, which is currently
        // propertyUuid.
        val (propertyUuid) = navArgs

        CreateVisitorPage(
            nav = destinationsNavigator,
            windowSize = dependencyContainer.require<WindowWidthSizeClass>(),
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            propertyUuid = propertyUuid
        )

    }
}
