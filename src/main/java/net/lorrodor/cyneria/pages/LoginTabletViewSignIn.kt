/*
 * Forwards the current email and password states to AuthViewModel.signIn as a suspend call.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.runtime.MutableState
import net.lorrodor.cyneria.viewmodels.AuthViewModel

internal class LoginTabletViewSignIn(
  private val authViewModel: AuthViewModel,
  private val email: MutableState<String>,
  private val password: MutableState<String>
) {
  suspend fun signIn() {
    // Values are read when signIn is called, not when the object is constructed.
    authViewModel.signIn(email.value, password.value)
  }
}
