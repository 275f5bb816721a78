/*
 * Ties the create-service-request screen to a route that carries one required string,
 * propertyUuid. invoke builds a Direction by appending the serialized value to baseRoute, and
 * navigation matches that Direction against route and arguments. argsFrom rebuilds NavArgs from a
 * Bundle or a SavedStateHandle. Content then hands those args and the container's dependencies to
 * the page.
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
import net.lorrodor.cyneria.pages.CreateServiceRequestPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object CreateServiceRequestPageDestination : TypedDestination<CreateServiceRequestPageDestination.NavArgs> {

    data class NavArgs(
        val propertyUuid: String
    )

    override val baseRoute = "create_service_request_page"

    /**
     * The {propertyUuid} placeholder must match the key used in arguments, in invoke and in both
     * argsFrom methods, or the value will not be found.
     */
    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    /**
     * For abc, this yields create_service_request_page/ followed by abc serialized through the nav
     * type declared in arguments, so the argsFrom methods can read it back.
     */
    operator fun invoke(propertyUuid: String): Direction = Direction(
        route = baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
    )

    override fun invoke(navArgs: NavArgs): Direction = invoke(propertyUuid = navArgs.propertyUuid)

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    /**
     * Like the Bundle overload, a missing value throws instead of falling back to a default.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // This destructures by position, so adding a field before propertyUuid in NavArgs would
        // change what this line reads.
        val (propertyUuid) = navArgs

        CreateServiceRequestPage(
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            windowSize = dependencyContainer.require<WindowWidthSizeClass>(),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid
        )

    }
}
