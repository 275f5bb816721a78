/*
 * Defines the navigation destination for the unit info page. Its route holds three required path
 * arguments and an optional unitUuid query argument, and it declares matching navigation
 * arguments. argsFrom reads those values back into NavArgs from a Bundle or a SavedStateHandle.
 * Content destructures them and passes them, with the navigator and a WindowWidthSizeClass from
 * the dependency container, to UnitInfoPage. The keys "type", "propertyId", "ownerUuid" and
 * "unitUuid" must match in the route, the arguments list, serialization and both argsFrom methods.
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
import net.lorrodor.cyneria.pages.UnitInfoPage

object UnitInfoPageDestination : TypedDestination<UnitInfoPageDestination.NavArgs> {

    /**
     * Delegates to the operator overload, so a NavArgs instance and loose strings build the same
     * route.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(type, propertyId, ownerUuid, unitUuid)
    }

    /**
     * For type "a", propertyId "p1" and ownerUuid "o1", the string starts
     * "unit_info_page/a/p1/o1?unitUuid=" and the serialized unitUuid comes after it. The segment
     * order must follow the route template.
     */
    operator fun invoke(
        type: String,
        propertyId: String,
        ownerUuid: String,
        unitUuid: String?,
    ): Direction = Direction(
        baseRoute + "/" +
                DestinationsStringNavType.serializeValue("type", type) + "/" +
                DestinationsStringNavType.serializeValue("propertyId", propertyId) + "/" +
                DestinationsStringNavType.serializeValue("ownerUuid", ownerUuid) + "?unitUuid=" +
                DestinationsStringNavType.serializeValue("unitUuid", unitUuid)
    )

    override val baseRoute = "unit_info_page"

    /**
     * The three braced path segments are required, and unitUuid is a query parameter, so a route
     * without a unit can still match.
     */
    override val route = "$baseRoute/{type}/{propertyId}/{ownerUuid}?unitUuid={unitUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("type") {
                type = DestinationsStringNavType
            },
            navArgument("propertyId") {
                type = DestinationsStringNavType
            },
            navArgument("ownerUuid") {
                type = DestinationsStringNavType
            },
            navArgument("unitUuid") {
                type = DestinationsStringNavType
                // This is the only nullable argument, which agrees with the query placement of
                // unitUuid in the route and its String? type in NavArgs.
                nullable = true
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {

        val dependencyContainer = buildDependencies()
        // Destructuring is positional, following the NavArgs constructor order. Because all four
        // values are strings, reordering the NavArgs fields would swap them without a compile
        // error.
        val (type, propertyId, ownerUuid, unitUuid) = navArgs

        UnitInfoPage(
            type,
            propertyId,
            ownerUuid,
            unitUuid,
            destinationsNavigator,
            dependencyContainer.require<WindowWidthSizeClass>(),
        )
    }

    /**
     * Each of the three mandatory keys throws a RuntimeException when its lookup yields null. A
     * missing unitUuid stays null.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            type = DestinationsStringNavType.safeGet(bundle, "type")
                ?: throw RuntimeException("'type' argument is mandatory, but was not present!"),
            propertyId = DestinationsStringNavType.safeGet(bundle, "propertyId")
                ?: throw RuntimeException("'propertyId' argument is mandatory, but was not present!"),
            ownerUuid = DestinationsStringNavType.safeGet(bundle, "ownerUuid")
                ?: throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!"),
            unitUuid = DestinationsStringNavType.safeGet(bundle, "unitUuid"),
        )
    }

    /**
     * Applies the same rules as the Bundle overload but reads from a SavedStateHandle, so both
     * sources give the same NavArgs.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            type = DestinationsStringNavType.get(savedStateHandle, "type")
                ?: throw RuntimeException("'type' argument is mandatory, but was not present!"),
            propertyId = DestinationsStringNavType.get(savedStateHandle, "propertyId")
                ?: throw RuntimeException("'propertyId' argument is mandatory, but was not present!"),
            ownerUuid = DestinationsStringNavType.get(savedStateHandle, "ownerUuid")
                ?: throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!"),
            unitUuid = DestinationsStringNavType.get(savedStateHandle, "unitUuid"),
        )
    }

    /**
     * The field order sets the componentN order used by the destructuring in Content.
     */
    data class NavArgs(
        val type: String,
        val propertyId: String,
        val ownerUuid: String,
        val unitUuid: String?
    )

}
