/*
 * Holds sign-in state for the UI in three state flows: the authentication flag, the current user
 * and the last error message. The init block reads the stored flag from AuthPrefs and loads the
 * user when that flag is set. signIn saves the returned token and flag before it loads the user,
 * and signOut clears the stored prefs. All network work runs in viewModelScope, so it is cancelled
 * when the view model is cleared.
 */
package net.lorrodor.cyneria.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.sharedprefs.AuthPrefs

class AuthViewModel(private val context: Context) : ViewModel() {

    /**
     * Null means the stored flag has not been read yet, which lets the UI tell "unknown" apart
     * from "signed out".
     */
    private val _isAuthenticated = MutableStateFlow<Boolean?>(null)
    val isAuthenticated: StateFlow<Boolean?> = _isAuthenticated.asStateFlow()

    /**
     * This class only ever overwrites this value and never sets it back to null, so a message
     * stays until a later failure replaces it.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    init {
        checkAuth()
    }

    private fun checkAuth() {
        viewModelScope.launch {
            _isAuthenticated.value = AuthPrefs.isAuthenticated(context)
            Log.d("TOKEN", "token present: ${AuthPrefs.getToken(context) != null}")
            if (_isAuthenticated.value == true) {
                // A null result leaves _user unchanged.
                RetrofitInstance.user(context).getUserInfo()?.let { user ->
                    _user.value = user
                }
            }
        }
    }

    /**
     * Sends all five fields, then fetches the user again, so _user shows what the server holds
     * rather than the arguments passed in. A failure at either call sets the error and keeps the
     * previous user.
     */
    fun updateUser(name: String, mobile: String, username: String, email: String, isInfoConfirmed: String) {
        viewModelScope.launch {
            try {
                val updatedFields = mapOf(
                    "name" to name,
                    "email" to email,
                    "mobile_number" to mobile,
                    "username" to username,
                    "is_info_confirmed" to isInfoConfirmed
                )

                RetrofitInstance.user(context).updateUser(updatedFields)

                val refreshed = RetrofitInstance.user(context).getUserInfo()
                refreshed?.let { _user.value = it }

            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.value = "Failed to update profile: ${e.message}"
            }
        }
    }

    fun signIn(email: String, password: String) {
        viewModelScope.launch {
            try {
                // An FCM token failure does not stop sign-in: login goes ahead without the token.
                val token: String? = try {
                    FirebaseMessaging.getInstance().token.await()
                } catch (e: Exception) {
                    Log.w("FCM", "Failed to get FCM token: ${e.message}")
                    null
                }

                Log.d("FCM_TOKEN_LOGIN", token.toString())

                val body = mutableMapOf(
                    "email" to email,
                    "password" to password
                )

                // The fcm_token key is added only for a non-blank token.
                token
                    ?.takeIf { it.isNotBlank() }
                    ?.let { body["fcm_token"] = it }

                val response = RetrofitInstance.auth(context).login(body)

                val accessToken = response.data?.token
                // A response without a usable token counts as a failed login, and nothing is
                // saved.
                if (accessToken.isNullOrBlank()) {
                    _errorMessage.value =
                        "We couldn’t complete your login — the system didn’t return a valid session token. Please try again in a few moments."
                    _isAuthenticated.value = false
                    return@launch
                }

                // Saving the token and flag lets checkAuth find the session on the next start.
                AuthPrefs.saveToken(context, accessToken)
                AuthPrefs.setAuthenticated(context, true)

                _isAuthenticated.value = true

                if (_isAuthenticated.value != true) return@launch

                // If this fetch throws, the catch sets the in-memory flag to false, although the
                // token and flag are already saved in prefs.
                val userData = RetrofitInstance.user(context).getUserInfo()
                userData?.let { _user.value = it }

            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.value =
                    "Something went wrong while trying to sign you in. " +
                            "Please check your internet connection and try again.\n\n" +
                            "Details: ${e.message ?: "Unknown error"}"
                _isAuthenticated.value = false
            }
        }
    }

    /**
     * Runs synchronously, and _user keeps its last value.
     */
    fun signOut() {
        AuthPrefs.clear(context)
        _isAuthenticated.value = false
    }
}
