/*
 * Maps the dashboard page onto a navigation route that carries one mandatory string argument, the
 * property UUID. Callers build a Direction through invoke, and the navigation graph matches it
 * against route and arguments. argsFrom then turns the stored argument back into NavArgs, and
 * Content renders DashboardPage with it.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.DashboardPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Destination for the dashboard of a single property, identified by its UUID.
 */
object DashboardPageDestination : TypedDestination<DashboardPageDestination.NavArgs> {

    /**
     * Unpacks NavArgs so that both entry points share one route-building path.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // Serializes the id into the path segment, so a plain id such as abc yields
        // dashboard_page/abc.
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val baseRoute = "dashboard_page"

    /**
     * The placeholder name must match the argument key used in arguments and in both argsFrom
     * overloads, or the value is not found.
     */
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
        val (propertyUuid) = navArgs
        DashboardPage(
            dependencyContainer.require<AuthViewModel>(),
            destinationsNavigator,
            propertyUuid
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        // A missing argument throws instead of yielding a value, because NavArgs requires a
        // non-null string.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    data class NavArgs(
        val propertyUuid: String,
    )
}
