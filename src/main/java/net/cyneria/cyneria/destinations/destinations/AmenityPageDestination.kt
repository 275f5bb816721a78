/*
 * Defines the navigation entry for the amenity screen, whose route carries a single required path
 * segment, propertyUuid. invoke turns that value into a Direction, and the argsFrom overloads read
 * it back from a Bundle or a SavedStateHandle. Content passes it to AmenityPage together with an
 * AuthViewModel and a WindowWidthSizeClass taken from the dependency container.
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

import net.lorrodor.cyneria.pages.AmenityPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object AmenityPageDestination :
    TypedDestination<AmenityPageDestination.NavArgs> {

    override val baseRoute: String = "amenity_page"

    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(name = "propertyUuid") { type = DestinationsStringNavType }
        )

    data class NavArgs(
        val propertyUuid: String
    )

    /**
     * The value goes through serializeValue before it joins the route. For example, invoke("abc")
     * gives "amenity_page/abc", which fills the "{propertyUuid}" template.
     */
    operator fun invoke(
        propertyUuid: String,
    ) = Direction(
        route = baseRoute +
                "/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
    )

    override operator fun invoke(navArgs: NavArgs): Direction =
        this.invoke(
            propertyUuid = navArgs.propertyUuid
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        // Both require calls expect the container built above to hold an AuthViewModel and a
        // WindowWidthSizeClass.
        AmenityPage(
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            windowSize = dependencyContainer.require<WindowWidthSizeClass>(),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid
        )
    }

    /**
     * Throws when the key is missing, so a route reached without propertyUuid stops here rather
     * than building NavArgs with no value.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    /**
     * Applies the same rule as the Bundle overload but reads from the SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }
}
