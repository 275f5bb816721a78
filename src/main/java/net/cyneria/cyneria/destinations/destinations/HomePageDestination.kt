/*
 * Registers the home screen as a navigation destination carrying one required string argument,
 * propertyUuid. A Direction built from that value fills the route slot; argsFrom recovers it from
 * a Bundle or SavedStateHandle, and Content hands it, with the window width class, AuthViewModel
 * and navigator, to HomePage.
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
import net.lorrodor.cyneria.pages.HomePage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * HomePage
 */
object HomePageDestination : TypedDestination<HomePageDestination.NavArgs> {

    /**
     * The placeholder name has to equal the key used by navArgument, serializeValue and both
     * argsFrom readers.
     */
    override val route: String = "home_page/{propertyUuid}"

    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("propertyUuid") {
            type = DestinationsStringNavType
        }
    )

    override val baseRoute: String = "home_page"

    /**
     * Builds baseRoute, a slash and the serialized value, so home_page with value abc gives
     * home_page/abc.
     */
    operator fun invoke(propertyUuid: String): Direction =
        Direction("$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}")

    /**
     * Delegates to the string builder so both entry points produce the same route.
     */
    override operator fun invoke(navArgs: NavArgs): Direction = invoke(
        propertyUuid = navArgs.propertyUuid,
    )

    data class NavArgs(
        val propertyUuid: String,
    )

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    /**
     * Used where only a SavedStateHandle is available; like the Bundle reader, an absent key
     * throws RuntimeException.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val propertyUuid = navArgs.propertyUuid
        // Dependencies are looked up by type; each must have been provided for this destination or
        // require fails.
        val windowSizeClass = dependencyContainer.require<WindowWidthSizeClass>()
        val authViewModel = dependencyContainer.require<AuthViewModel>()
        HomePage(
            navigator = destinationsNavigator,
            windowSize = windowSizeClass,
            propertyUuid = propertyUuid,
            authViewModel = authViewModel
            )
    }
}
