/*
 * Defines the navigation destination for the pet registration page, keyed by one required
 * propertyUuid string. invoke builds "pet_registration_page/" plus the serialized uuid, matching
 * the single placeholder in route. Both argsFrom overloads read the same key back and throw when
 * it is missing. Content fills PetRegistrationPage with an auth view model and window size taken
 * from the dependency container, plus the navigator and the uuid. This page uses the parameter
 * names windowSize and nav, unlike the pet page.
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
import net.lorrodor.cyneria.pages.PetRegistrationPage

object PetRegistrationPageDestination : TypedDestination<PetRegistrationPageDestination.NavArgs> {

    data class NavArgs(
        val propertyUuid: String
    )

    override val baseRoute = "pet_registration_page"

    override val route = "$baseRoute/{propertyUuid}"

    /**
     * A null bundle or an absent "propertyUuid" value raises a RuntimeException rather than
     * opening the page without an id.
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
     * For propertyUuid P the result is "pet_registration_page/" followed by the serialized P. The
     * key string here, in arguments and in route must stay the same.
     */
    operator fun invoke(
        propertyUuid: String
    ): Direction = Direction(
        baseRoute + "/" +
                DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The container is built inside Content, so both require calls below resolve against it.
        // Each takes its type from the parameter it fills.
        val dependenciesContainerBuilder = buildDependencies()
        val (propertyUuid) = navArgs
        PetRegistrationPage(
            authViewModel = dependenciesContainerBuilder.require(),
            windowSize = dependenciesContainerBuilder.require(),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid
        )
    }
}
