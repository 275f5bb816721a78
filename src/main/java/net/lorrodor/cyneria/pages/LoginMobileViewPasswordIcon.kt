/*
 * Draws the supplied icon as a composable lambda, tinted with the theme's primary colour and
 * labelled from the shared password-visibility state.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.Painter
import net.lorrodor.cyneria.ui.theme.PropertyColors

internal class LoginMobileViewPasswordIcon(
  private val icon: Painter,
  private val theme: PropertyColors,
  private val passwordVisible: MutableState<Boolean>
): @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Reading the state's value inside composition makes the label update whenever visibility
    // flips.
    Icon(
      painter = icon,
      contentDescription =
        if (passwordVisible.value) "Hide password" else "Show password",
      tint = theme.primary
    )
  }
}
