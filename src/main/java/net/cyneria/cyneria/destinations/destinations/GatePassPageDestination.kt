/*
 * Registers the gate pass screen as a navigation destination with one required string argument.
 * Callers build a Direction from propertyUuid; on arrival argsFrom reads the value back from a
 * Bundle or SavedStateHandle, and Content passes it, the window width class and AuthViewModel to
 * GatePassPage.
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
import net.lorrodor.cyneria.pages.GatePassPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * GatePassPage
 */
object GatePassPageDestination : TypedDestination<GatePassPageDestination.NavArgs> {

    /**
     * The {propertyUuid} slot must match the name used in arguments, invoke and argsFrom, or the
     * value is not found on arrival.
     */
    override val route: String = "gate_pass_page/{propertyUuid}"

    /**
     * A getter, so each access builds a new list.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("propertyUuid") {
            type = DestinationsStringNavType
        }
    )

    override val baseRoute: String = "gate_pass_page"

    /**
     * Appends the serialized value to baseRoute, filling the route slot; a plain value such as abc
     * gives gate_pass_page/abc.
     */
    operator fun invoke(propertyUuid: String): Direction =
        Direction("$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}")

    override operator fun invoke(navArgs: NavArgs): Direction = invoke(
        propertyUuid = navArgs.propertyUuid,
    )

    data class NavArgs(
        val propertyUuid: String,
    )

    /**
     * No default exists, so a missing value throws instead of building NavArgs.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val propertyUuid = navArgs.propertyUuid
        // Both types must be in the destination's dependencies; require fails otherwise.
        val windowSizeClass = dependencyContainer.require<WindowWidthSizeClass>()
        val authViewModel = dependencyContainer.require<AuthViewModel>()
        GatePassPage(
            nav = destinationsNavigator,
            windowSize = windowSizeClass,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
            )
    }
}
