/*
 * Defines the navigation destination for a pet page identified by one required string,
 * propertyUuid. invoke builds the path "pet_page/" plus the serialized propertyUuid, which fills
 * the single {propertyUuid} placeholder in route. argsFrom reads it back from a Bundle or a
 * SavedStateHandle. Content builds a dependency container and takes the auth view model and window
 * width from it, then passes them to PetPage with the navigator and the uuid.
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
import net.lorrodor.cyneria.pages.PetPage

object PetPageDestination : TypedDestination<PetPageDestination.NavArgs> {

    data class NavArgs(
        val propertyUuid: String
    )

    override val baseRoute = "pet_page"

    override val route = "$baseRoute/{propertyUuid}"

    /**
     * A null bundle or a missing "propertyUuid" value ends in a RuntimeException, so this page
     * cannot open without an id.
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

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") { type = DestinationsStringNavType },
        )

    override operator fun invoke(navArgs: NavArgs): Direction =
        invoke(
            propertyUuid = navArgs.propertyUuid
        )

    /**
     * For propertyUuid P the Direction is "pet_page/" followed by the serialized P. Its key must
     * match the placeholder in route.
     */
    operator fun invoke(
        propertyUuid: String
    ): Direction = Direction(
        baseRoute + "/" +
                DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Both require calls below draw from this container. Each gets its type from the PetPage
        // parameter it fills.
        val dependenciesContainerBuilder = buildDependencies()
        // With one component this simply unwraps propertyUuid from NavArgs.
        val (propertyUuid) = navArgs
        PetPage(
            authViewModel = dependenciesContainerBuilder.require(),
            windowWidthSize = dependenciesContainerBuilder.require(),
            navigator = destinationsNavigator,
            propertyUuid = propertyUuid
        )
    }
}
