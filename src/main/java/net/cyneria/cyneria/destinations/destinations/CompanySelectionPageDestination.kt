/*
 * Declares a destination with no arguments whose route is just its base route, so invoke returns
 * the object itself as the Direction and Content renders CompanySelectionPage with only the
 * navigator.
 */
package net.cyneria.cyneria.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import unnamed.CompanySelectionPage

object CompanySelectionPageDestination : DirectionDestination {

    operator fun invoke(): Direction = this

    override val baseRoute = "company_selection_page"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CompanySelectionPage(destinationsNavigator)
    }
}
