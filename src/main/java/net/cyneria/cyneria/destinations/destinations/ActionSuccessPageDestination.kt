/*
 * Defines the navigation entry for the action success screen. Its route has three required path
 * segments and an optional returnDestination query parameter. Callers build a Direction with
 * invoke. When the screen is shown, Content passes the navArgs and an AuthViewModel from the
 * dependency container to ActionSuccessPage. Both argsFrom overloads rebuild NavArgs from stored
 * state, and every key they read must match a placeholder name in route and arguments.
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

import net.lorrodor.cyneria.pages.ActionSuccessPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object ActionSuccessPageDestination :
    TypedDestination<ActionSuccessPageDestination.NavArgs> {

    override val baseRoute: String = "action_success_page"

    /**
     * These placeholder names must match the navArgument names and the keys read in argsFrom.
     * returnDestination sits in the query part, so a route may leave it off.
     */
    override val route = "$baseRoute/{title}/{message}/{propertyUuid}?returnDestination={returnDestination}"

    /**
     * This is a getter, so it builds a new list on each access. The returnDestination default
     * matches the NavArgs and invoke defaults, so all three fall back to "ConcernPage".
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(name = "title") { type = DestinationsStringNavType },
            navArgument(name = "message") { type = DestinationsStringNavType },
            navArgument(name = "propertyUuid") { type = DestinationsStringNavType },
            navArgument(name = "returnDestination") { type = DestinationsStringNavType; defaultValue = "ConcernPage" }
        )

    data class NavArgs(
        val title: String,
        val message: String,
        val propertyUuid: String,
        val returnDestination: String = "ConcernPage"
    )

    /**
     * Fills the route template with serialized values in placeholder order. For example,
     * invoke("Done", "Saved", "abc") gives
     * "action_success_page/Done/Saved/abc?returnDestination=ConcernPage".
     */
    operator fun invoke(
        title: String,
        message: String,
        propertyUuid: String,
        returnDestination: String = "ConcernPage",
    ) = Direction(
        route = baseRoute +
                "/${DestinationsStringNavType.serializeValue("title", title)}" +
                "/${DestinationsStringNavType.serializeValue("message", message)}" +
                "/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}" +
                "?returnDestination=" +
                DestinationsStringNavType.serializeValue(
                    "returnDestination",
                    returnDestination
                )
    )

    override operator fun invoke(navArgs: NavArgs): Direction =
        this.invoke(
            title = navArgs.title,
            message = navArgs.message,
            propertyUuid = navArgs.propertyUuid,
            returnDestination = navArgs.returnDestination
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // This destructuring is positional and follows the NavArgs constructor order, so
        // reordering those properties would silently swap the values passed below.
        val (title, message, propertyUuid, returnDestination) = navArgs
        ActionSuccessPage(
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            title = title,
            message = message,
            propertyUuid = propertyUuid,
            nav = destinationsNavigator,
            returnDestination = returnDestination
        )
    }

    /**
     * A missing key throws a RuntimeException instead of yielding a partial NavArgs.
     * returnDestination also throws when absent, so its declared default must reach the bundle for
     * this to succeed.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            title = DestinationsStringNavType.safeGet(bundle, "title")
                ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
            message = DestinationsStringNavType.safeGet(bundle, "message")
                ?: throw RuntimeException("'message' argument is mandatory, but was not present!"),
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
            returnDestination = DestinationsStringNavType.safeGet(bundle, "returnDestination")
                ?: throw RuntimeException("'returnDestination' argument is not mandatory and not nullable but was not present!")
        )
    }

    /**
     * Runs the same checks as the Bundle overload but reads from the SavedStateHandle, so both
     * paths give equal NavArgs for equal stored values.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            title = DestinationsStringNavType.get(savedStateHandle, "title")
                ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
            message = DestinationsStringNavType.get(savedStateHandle, "message")
                ?: throw RuntimeException("'message' argument is mandatory, but was not present!"),
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
            returnDestination = DestinationsStringNavType.get(savedStateHandle, "returnDestination")
                ?: throw RuntimeException("'returnDestination' argument is not mandatory and not nullable but was not present!")
        )
    }
}
