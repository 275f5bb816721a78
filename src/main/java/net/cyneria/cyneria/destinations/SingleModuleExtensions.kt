/*
 * Adapts the library's untyped destination helpers to this module's TypedDestination type by
 * casting each result. Each `as` cast throws if the resolved destination is not a
 * TypedDestination. The deprecated members do the same casts under older names.
 */
package net.cyneria.cyneria.destinations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.ramcosta.composedestinations.spec.Route
import com.ramcosta.composedestinations.utils.currentDestinationFlow
import com.ramcosta.composedestinations.utils.destination
import com.ramcosta.composedestinations.utils.startDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import net.cyneria.cyneria.destinations.destinations.TypedDestination

@Deprecated(
    "Api will be removed! Use `startAppDestination` instead.",
    ReplaceWith("startAppDestination")
)
val Route.startDestination: TypedDestination<*>
    get() = startDestination as TypedDestination<*>

@Deprecated(
    "Api will be removed! Use `appDestination()` instead.",
    ReplaceWith("appDestination()")
)
val NavBackStackEntry.navDestination: TypedDestination<*>
    get() = appDestination()

@Deprecated(
    "Api will be removed! Use `appDestination()` instead.",
    ReplaceWith("appDestination")
)
fun NavBackStackEntry.navDestination(navGraph: NavGraph = NavGraphs.root): TypedDestination<*> =
    destination(navGraph) as TypedDestination<*>

fun NavBackStackEntry.appDestination(): TypedDestination<*> =
    destination() as TypedDestination<*>

/**
 * A call to appDestination() with no argument picks the overload above, because Kotlin prefers a
 * candidate that needs no default values; this one is reached only when a graph is passed
 * explicitly.
 */
@Deprecated(
    "Api will be removed! Use `appDestination()` instead.",
    ReplaceWith("appDestination")
)
fun NavBackStackEntry.appDestination(navGraph: NavGraph = NavGraphs.root): TypedDestination<*> =
    destination(navGraph) as TypedDestination<*>

val Route.startAppDestination: TypedDestination<*>
    get() = startDestination as TypedDestination<*>

/**
 * Every emitted destination is cast, so a non-typed one throws in the collector.
 */
val NavController.appCurrentDestinationFlow: Flow<TypedDestination<*>>
    get() = currentDestinationFlow.map { it as TypedDestination<*> }

/**
 * Yields null until the flow's first emission, so callers must handle a missing destination on the
 * first composition.
 */
@Composable
fun NavController.appCurrentDestinationAsState(): State<TypedDestination<*>?> =
    appCurrentDestinationFlow.collectAsState(initial = null)
