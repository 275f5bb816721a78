/*
 * Describes a navigation graph as plain data for the compose-destinations library, with its
 * destinations indexed by route for lookup.
 */
package net.cyneria.cyneria.destinations

import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route
import net.cyneria.cyneria.destinations.destinations.TypedDestination

data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<TypedDestination<*>>,
    override val nestedNavGraphs: List<NavGraph> = emptyList()
) : NavGraphSpec {
    /**
     * Built once at construction; if two destinations share a route, the later list entry wins.
     */
    override val destinationsByRoute: Map<String, TypedDestination<*>> = destinations.associateBy { it.route }
}
