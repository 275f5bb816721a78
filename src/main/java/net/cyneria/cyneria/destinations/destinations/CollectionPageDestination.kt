/*
 * Defines the collection page destination, which follows the same pattern as the bulletin page but
 * uses its own base route. A single mandatory propertyUuid string is serialized into the path by
 * invoke, matched against route through arguments, and restored by argsFrom from a Bundle or
 * SavedStateHandle.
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
import net.lorrodor.cyneria.pages.CollectionPage

object CollectionPageDestination : TypedDestination<CollectionPageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // The value is serialized under the same "propertyUuid" key that route, arguments and
        // argsFrom use, so those four places must change together.
        return Direction(
            "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val baseRoute = "collection_page"

    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            },
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        // Unlike BulletinPage, the two container-resolved dependencies come before the navigator
        // here, so the parameter order matters when either page's signature changes.
        CollectionPage(
            dependencyContainer.require(),
            dependencyContainer.require(),
            destinationsNavigator,
            propertyUuid,
        )
    }

    /**
     * A missing argument raises a RuntimeException, not a default value.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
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
