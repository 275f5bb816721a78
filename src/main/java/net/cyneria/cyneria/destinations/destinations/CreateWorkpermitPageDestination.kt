/*
 * Links the create-workpermit screen to a route with one mandatory string segment, propertyUuid.
 * invoke serializes the value after baseRoute, and the arguments list lets navigation parse it
 * back. argsFrom fails with a RuntimeException when the value is missing, and Content renders the
 * page. Unlike the other create pages, this page receives only the navigator, the auth view model
 * and the property id, with no window width class.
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
import net.lorrodor.cyneria.pages.CreateWorkpermitPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object CreateWorkpermitPageDestination : TypedDestination<CreateWorkpermitPageDestination.NavArgs> {

    data class NavArgs(
        val propertyUuid: String
    )

    override val baseRoute = "create_workpermit_page"

    /**
     * The route template and the key in arguments and argsFrom must stay the same string.
     */
    override val route = "$baseRoute/{propertyUuid}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    /**
     * Example: the id p1 produces create_workpermit_page/ followed by the serialized p1.
     */
    operator fun invoke(propertyUuid: String): Direction = Direction(
        route = baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
    )

    override fun invoke(navArgs: NavArgs): Direction = invoke(propertyUuid = navArgs.propertyUuid)

    /**
     * The page cannot be built without propertyUuid, so its absence throws instead of defaulting.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs

        CreateWorkpermitPage(
            nav = destinationsNavigator,
            authViewModel =  dependencyContainer.require<AuthViewModel>(),
            propertyUuid = propertyUuid
        )

    }
}
