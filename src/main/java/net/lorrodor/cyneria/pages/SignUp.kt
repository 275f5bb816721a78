/*
 * Declares a SignUp composable whose empty body emits no UI.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.runtime.Composable

@Composable
fun SignUp(){




}
