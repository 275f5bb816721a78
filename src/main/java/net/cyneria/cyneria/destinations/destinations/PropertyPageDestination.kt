/*
 * Routes to the property page, which takes no arguments, so the destination object itself serves
 * as its Direction and its route is just the base route. Content passes the container's auth view
 * model and the navigator to PropertyPage.
 */
package net.cyneria.cyneria.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.PropertyPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object PropertyPageDestination : DirectionDestination {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "property_page"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependencyContainer = buildDependencies()
        PropertyPage(
            dependencyContainer.require<AuthViewModel>(),
            destinationsNavigator
        )
    }
}
