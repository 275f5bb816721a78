/*
 * Routes to the FAQs page for one property, whose UUID is the sole mandatory string argument.
 * invoke builds Directions from the id, the graph matches them through route and arguments, and
 * argsFrom decodes them back. Content then hands the navigator, the window width class, the auth
 * view model and the id to FaqsPage in that positional order.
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
import net.lorrodor.cyneria.pages.FaqsPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Destination for the FAQs of a single property, identified by its UUID.
 */
object FaqsPageDestination : TypedDestination<FaqsPageDestination.NavArgs> {

    /**
     * Delegates to the string overload so the route format lives in one place.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // Gives faqs_page/abc for a plain id abc.
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val baseRoute = "faqs_page"

    override val route = "$baseRoute/{propertyUuid}"

    /**
     * This is a getter, so each read builds a fresh list that declares the argument as a string
     * type.
     */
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
        // The argument order differs from the sibling destinations, with the navigator first, so
        // keep it aligned with the parameters of FaqsPage.
        FaqsPage(
            destinationsNavigator,
            dependencyContainer.require<WindowWidthSizeClass>(),
            dependencyContainer.require<AuthViewModel>(),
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
        // Reads the value restored from saved state and throws if it is absent.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    data class NavArgs(
        val propertyUuid: String,
    )
}
