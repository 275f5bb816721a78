/*
 * Defines a typed navigation destination for a violation contest chat screen. The screen takes a
 * required property UUID and violation id as path segments, and two optional strings as query
 * parameters. The invoke overloads turn these values into a concrete route that matches the route
 * template, and the arguments list declares each placeholder's type and nullability. The argsFrom
 * overloads read the values back from a Bundle or a SavedStateHandle, and Content passes them,
 * with an injected AuthViewModel, to the page.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsIntNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object ViolationContestChatPageDestination : TypedDestination<ViolationContestChatPageDestination.NavArgs> {
    override val baseRoute: String = "violation_contest_chat_page"

    /**
     * Both path placeholders must be filled for the route to match, while the query placeholders
     * may be absent; each placeholder name must equal a name declared in arguments.
     */
    override val route: String = "$baseRoute/{propertyUuid}/{violationId}?referenceNo={referenceNo}&violationName={violationName}"

    operator fun invoke(
        propertyUuid: String,
        violationId: Int,
        referenceNo: String? = null,
        violationName: String? = null
    ) : Direction {
        // Builds the route in the same order as the template: for propertyUuid "p1" and
        // violationId 7, the two segments after the base route carry the serialized "p1" and 7,
        // and both query keys are appended even when their values are null.
        return Direction(
            route = baseRoute +
                "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid) +
                "/" + DestinationsIntNavType.serializeValue(violationId) +
                "?referenceNo=" + DestinationsStringNavType.serializeValue("referenceNo", referenceNo) +
                "&violationName=" + DestinationsStringNavType.serializeValue("violationName", violationName)
        )
    }

    /**
     * Delegates to the parameter overload, so both entry points produce identical routes.
     */
    override operator fun invoke(navArgs: NavArgs) : Direction {
        return invoke(
            propertyUuid = navArgs.propertyUuid,
            violationId = navArgs.violationId,
            referenceNo = navArgs.referenceNo,
            violationName = navArgs.violationName
        )
    }

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            androidx.navigation.navArgument("propertyUuid") {
                type = DestinationsStringNavType
            },
            androidx.navigation.navArgument("violationId") {
                type = DestinationsIntNavType
            },
            androidx.navigation.navArgument("referenceNo") {
                type = DestinationsStringNavType
                nullable = true
                defaultValue = null
            },
            androidx.navigation.navArgument("violationName") {
                type = DestinationsStringNavType
                nullable = true
                defaultValue = null
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The AuthViewModel comes from this container rather than from the route, since the route
        // carries only the four serialized arguments.
        val dependencyContainer = buildDependencies()

        val propertyUuid = navArgs.propertyUuid
        val violationId = navArgs.violationId
        val referenceNo = navArgs.referenceNo
        val violationName = navArgs.violationName
        val authViewModel: AuthViewModel = dependencyContainer.require<AuthViewModel>()

        net.lorrodor.cyneria.pages.ViolationContestChatPage(
            navigator = destinationsNavigator,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid,
            violationId = violationId,
            referenceNo = referenceNo,
            violationName = violationName
        )
    }


    /**
     * Restores the arguments from a Bundle; a missing propertyUuid or violationId throws, while
     * missing optional values stay null.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
            violationId = DestinationsIntNavType.safeGet(bundle, "violationId")
                ?: throw RuntimeException("'violationId' argument is mandatory, but was not present!"),
            referenceNo = DestinationsStringNavType.safeGet(bundle, "referenceNo"),
            violationName = DestinationsStringNavType.safeGet(bundle, "violationName")
        )
    }

    /**
     * Uses the same mapping and mandatory checks as the Bundle overload, but reads from a
     * SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
            violationId = DestinationsIntNavType.get(savedStateHandle, "violationId")
                ?: throw RuntimeException("'violationId' argument is mandatory, but was not present!"),
            referenceNo = DestinationsStringNavType.get(savedStateHandle, "referenceNo"),
            violationName = DestinationsStringNavType.get(savedStateHandle, "violationName")
        )
    }

    /**
     * Holds the four arguments; the defaults mirror the nullable query parameters, so only the two
     * path values must be supplied.
     */
    data class NavArgs(
        val propertyUuid: String,
        val violationId: Int,
        val referenceNo: String? = null,
        val violationName: String? = null
    )
}
