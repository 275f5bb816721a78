/*
 * Maps the QR detail page to a route that carries one required string argument, propertyUuid.
 * invoke builds the Direction by appending the serialized UUID to the base route, and argsFrom
 * rebuilds the argument from a Bundle or a SavedStateHandle. Content passes the UUID and the
 * navigator to QRDetailPage, which takes nothing from a dependency container.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.QRDetailPage

object QRDetailPageDestination : TypedDestination<QRDetailPageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String
    ): Direction {
        // For propertyUuid "abc" this gives "q_r_detail_page/" plus the serialized value, matching
        // the {propertyUuid} slot in route so the argument can be read back.
        return Direction(
            baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
        )
    }

    override val baseRoute: String = "q_r_detail_page"

    override val route: String = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val (propertyUuid) = navArgs
        QRDetailPage(
            destinationsNavigator,
            propertyUuid
        )
    }

    /**
     * Both argsFrom overloads throw a RuntimeException when propertyUuid is absent, so a route
     * without it cannot open this page.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    data class NavArgs(
        val propertyUuid: String
    )
}
