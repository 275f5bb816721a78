/*
 * Routes to the emergency contact page with the property UUID as its only, mandatory string
 * argument. invoke serializes the id into a Direction, and the graph matches it against route and
 * arguments. argsFrom restores NavArgs from a Bundle or SavedStateHandle, and Content passes the
 * id, the auth view model and the window width class to EmergencyContactPage.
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
import net.lorrodor.cyneria.pages.EmergencyContactPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Destination for the emergency contacts of a single property, identified by its UUID.
 */
object EmergencyContactPageDestination : TypedDestination<EmergencyContactPageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // For a plain id like abc the result is emergency_contact_page/abc, and the name given to
        // serializeValue matches the route placeholder.
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val baseRoute = "emergency_contact_page"

    /**
     * Renaming the placeholder requires the same change in arguments and in both argsFrom
     * overloads.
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
        // AuthViewModel and WindowWidthSizeClass are both fetched from this container, so it must
        // provide each of them.
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        EmergencyContactPage(
            dependencyContainer.require<AuthViewModel>(),
            dependencyContainer.require<WindowWidthSizeClass>(),
            destinationsNavigator,
            propertyUuid
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        // As with the Bundle overload, an absent value throws instead of producing NavArgs.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    data class NavArgs(
        val propertyUuid: String,
    )
}
