/*
 * Registers the login screen as a destination with no arguments, whose fixed route serves both for
 * matching and navigating, and whose Content gives LoginPage the navigator, window width class and
 * AuthViewModel from the dependency container.
 */
package net.cyneria.cyneria.destinations.destinations

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.LoginPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * LoginPage
 */
object LoginPageDestination : DirectionDestination {

    override val route: String = "login_page"

    override val baseRoute: String = "login_page"

    /**
     * The object itself is the Direction, since its route has no slots to fill.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependencyContainer = buildDependencies()
        val windowSizeClass = dependencyContainer.require<WindowWidthSizeClass>()
        val authViewModel = dependencyContainer.require<AuthViewModel>()
        LoginPage(
            navigator = destinationsNavigator,
            windowSizeClass = windowSizeClass,
            authViewModel = authViewModel
            )
    }
}
