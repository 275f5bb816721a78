package net.cyneria.cyneria.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.SignUp

/**
 * Sign Up Page
 *
 */
public object SignUpDestination : DirectionDestination
{
    // There are no arguments, so route has no placeholders and equals baseRoute; the object itself
    // serves as its Direction.
    override val route: String = "sign_up"

    override val baseRoute: String = "sign_up"

    /**
     * Returns this destination as a [Direction]; it takes no parameters.
     */
    public operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
    SignUp(
    )
    }

}
