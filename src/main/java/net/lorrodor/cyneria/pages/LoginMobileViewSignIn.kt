/*
 * Sends the current email and password state values to AuthViewModel.signIn.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.runtime.MutableState
import net.lorrodor.cyneria.viewmodels.AuthViewModel

internal class LoginMobileViewSignIn(
  private val authViewModel: AuthViewModel,
  private val email: MutableState<String>,
  private val password: MutableState<String>
) {
  suspend fun signIn() {
    // Both values are read at call time, so the newest typed input is used.
    authViewModel.signIn(email.value, password.value)
  }
}
