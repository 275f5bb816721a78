/*
 * Registers the forgot-password screen as an argument-free navigation destination whose content
 * renders ForgotPasswordPage with the scope's navigator.
 */
package net.cyneria.cyneria.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.ForgotPasswordPage

object ForgotPasswordPageDestination : DirectionDestination {
    override val baseRoute: String = "forgot_password_page"

    override val route: String = baseRoute

    /**
     * With no arguments, the object itself serves as the direction.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        ForgotPasswordPage(destinationsNavigator)
    }
}
