/*
 * Defines the navigation destination for the bulletin page, keyed by one mandatory string
 * argument, propertyUuid, carried as a path segment. Callers build a Direction through invoke, the
 * navigation host matches route and arguments, and Content reads the argument back through navArgs
 * to render BulletinPage.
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
import net.lorrodor.cyneria.pages.BulletinPage

object BulletinPageDestination : TypedDestination<BulletinPageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid)
    }

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // The key passed to serializeValue must match the {propertyUuid} placeholder in route and
        // the keys read in argsFrom, or the value will not be found on arrival.
        return Direction(
            "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val baseRoute = "bulletin_page"

    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            },
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The two require() calls infer their types from BulletinPage's parameters, and here they
        // come after the navigator.
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        BulletinPage(
            destinationsNavigator,
            dependencyContainer.require(),
            dependencyContainer.require(),
            propertyUuid,
        )
    }

    /**
     * Both argsFrom overloads throw when the key is missing, so navigating here without a UUID
     * fails when the arguments are read.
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
