/*
 * Declares the navigation destination for the service-request page, whose route carries two string
 * path arguments, propertyUuid then ownerUuid. invoke serializes both values into a Direction.
 * argsFrom rebuilds NavArgs from a Bundle or SavedStateHandle and throws if either value is
 * absent. Content passes both values, plus dependencies from the container, to ServiceRequestPage.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.ServiceRequestPage

/**
 * ServiceRequestPage
 *
 */
public object ServiceRequestPageDestination : TypedDestination<ServiceRequestPageDestination.NavArgs>
{
    /**
     * Placeholder order here fixes path order, and invoke appends values in that same order: for
     * values that serialize unchanged, invoke("p1", "o1") gives service_request_page/p1/o1.
     * Because both arguments are strings, swapping them would still compile but would hand each
     * value to the other name.
     */
    override val route: String = "service_request_page/{propertyUuid}/{ownerUuid}"

    override val baseRoute: String = "service_request_page"

    /**
     * Returns a [Direction] with every parameter initialized (mandatory and optional).
     */
    public operator fun invoke(
        propertyUuid: kotlin.String,
        ownerUuid: kotlin.String
    ): Direction = Direction(
    "${this.baseRoute}/${com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue("propertyUuid",
    propertyUuid)}/${com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue("ownerUuid",
    ownerUuid)}"
    )
    /**
     * Arguments are passed by position, so propertyUuid must stay first to match the parameter
     * order of the String overload.
     */
    override operator fun invoke(navArgs: NavArgs): Direction = invoke(
    navArgs.propertyUuid,
    navArgs.ownerUuid,
    )

    /**
     * Each name must equal a placeholder in route and the key read in both argsFrom methods.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
    navArgument("propertyUuid") {
    this.type =
    com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
    }, 
    navArgument("ownerUuid") {
    this.type =
    com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
    }, 
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
    val dependenciesContainer = buildDependencies()
    // Destructuring follows the declaration order of NavArgs, so reordering its fields would
    // silently swap these two values.
    val (propertyUuid, ownerUuid) = navArgs
    ServiceRequestPage(
    viewModel = dependenciesContainer.require() ,
    windowSize = dependenciesContainer.require() ,
    navigator = destinationsNavigator ,
    propertyUuid = propertyUuid ,
    ownerUuid = ownerUuid 
    )
    }

    public data class NavArgs(
        val propertyUuid: kotlin.String,
        val ownerUuid: kotlin.String
    )

    /**
     * propertyUuid is checked before ownerUuid, so when both are missing only the propertyUuid
     * error is thrown.
     */
    override fun argsFrom(bundle: Bundle?) : NavArgs = bundle.let{
    NavArgs(
                propertyUuid =
                com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(it,
            "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
                ownerUuid = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(it,
            "ownerUuid") ?: throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!")
            )
    }

    /**
     * Mirrors the Bundle overload but reads through get on the SavedStateHandle, and any null
     * result throws a RuntimeException.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle) : NavArgs =
        savedStateHandle.let {
    NavArgs(
                propertyUuid =
                com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(it,
            "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
                ownerUuid = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(it,
            "ownerUuid") ?: throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!")
            )
    }
}
