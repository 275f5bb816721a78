/*
 * Declares the navigation destination for the reserve-amenities page, whose route carries one
 * string path argument, propertyUuid. Callers build a Direction through invoke, which fills the
 * placeholder in route. On arrival, argsFrom reads the value back from a Bundle or
 * SavedStateHandle into NavArgs. Content then hands it, with dependencies pulled from the
 * container, to ReserveAmenitiesPage.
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
import net.lorrodor.cyneria.pages.ReserveAmenitiesPage

/**
 * ReserveAmenities
 *
 */
public object ReserveAmenitiesPageDestination : TypedDestination<ReserveAmenitiesPageDestination.NavArgs>
{
    /**
     * The placeholder name must match the name given to navArgument in arguments and the key read
     * in both argsFrom methods, or the value is not found and argsFrom throws.
     */
    override val route: String = "reserve_amenities_page/{propertyUuid}"

    override val baseRoute: String = "reserve_amenities_page"

    /**
     * Returns a [Direction] with every parameter initialized (mandatory and optional).
     */
    public operator fun invoke(propertyUuid: kotlin.String): Direction =
    Direction(
    "${this.baseRoute}/${com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue("propertyUuid",
    propertyUuid)}"
    )
    /**
     * Delegates to the String overload, so both forms of invoke build the same route text.
     */
    override operator fun invoke(navArgs: NavArgs): Direction = invoke(
    navArgs.propertyUuid,
    )

    override val arguments: List<NamedNavArgument> get() = listOf(
    navArgument("propertyUuid") {
    this.type =
    com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
    }, 
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
    // Each require call selects a dependency by the type inferred from the ReserveAmenitiesPage
    // parameter it is passed to, so viewModel and windowSize come out as different objects.
    val dependenciesContainer = buildDependencies()
    val propertyUuid = navArgs.propertyUuid
    ReserveAmenitiesPage(
    viewModel = dependenciesContainer.require() ,
    windowSize = dependenciesContainer.require() ,
    navigator = destinationsNavigator ,
    propertyUuid = propertyUuid 
    )
    }

    public data class NavArgs(
        val propertyUuid: kotlin.String
    )

    /**
     * When safeGet yields null, the elvis operator throws a RuntimeException, so the argument has
     * no default and cannot be left out.
     */
    override fun argsFrom(bundle: Bundle?) : NavArgs = bundle.let{
    NavArgs(
                propertyUuid =
                com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(it,
            "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
            )
    }

    /**
     * Same mandatory check as the Bundle overload, but it reads from the SavedStateHandle with get
     * instead of safeGet.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle) : NavArgs =
        savedStateHandle.let {
    NavArgs(
                propertyUuid =
                com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(it,
            "propertyUuid") ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
            )
    }
}
