/*
 * Maps a bills screen onto a navigation route keyed by one required property UUID string. Callers
 * build a Direction through either invoke, which fills in the path segment. The navigator matches
 * that against route, and argsFrom rebuilds NavArgs from a Bundle or SavedStateHandle. Content
 * then hands the value, along with injected dependencies, to BillsPage.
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
import net.lorrodor.cyneria.pages.BillsPage

object BillsPageDestination : TypedDestination<BillsPageDestination.NavArgs> {
    override val baseRoute: String = "bills_page"

    /**
     * The placeholder name must match the navArgument name and the keys read in argsFrom, or the
     * value is never found.
     */
    override val route: String = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            },
        )

    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
            propertyUuid = navArgs.propertyUuid
        )
    }

    operator fun invoke(
        propertyUuid: String,
    ): Direction = Direction(
        "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        BillsPage(
            nav = destinationsNavigator,
            windowSize = dependencyContainer.require(),
            authViewModel = dependencyContainer.require(),
            propertyUuid = propertyUuid,
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
            ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
            ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
    )

    data class NavArgs(
        val propertyUuid: String,
    )
}
