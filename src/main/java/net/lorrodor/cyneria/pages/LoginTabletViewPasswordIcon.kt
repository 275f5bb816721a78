/*
 * A composable lambda object that swaps the visibility icon to match the shared
 * password-visibility state, tinted in the theme's primary colour.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.ui.theme.PropertyColors

internal class LoginTabletViewPasswordIcon(
  private val theme: PropertyColors,
  private val passwordVisible: MutableState<Boolean>
): @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // A visible password picks baseline_visibility_24 and a hidden one picks the _off variant; the
    // icon carries no content description.
    Icon(
      painter = painterResource(
        if (passwordVisible.value) R.drawable.baseline_visibility_24
        else R.drawable.baseline_visibility_off_24
      ),
      contentDescription = null,
      tint = theme.primary
    )
  }
}
