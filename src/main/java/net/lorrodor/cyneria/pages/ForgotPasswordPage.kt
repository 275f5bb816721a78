/*
 * Lets a user type an e-mail address and ask the server to send a password reset link to it, then
 * shows the outcome as a line of text under the button. A tap sets isSending and launches a
 * coroutine that posts the address through RetrofitInstance.password(context). When that coroutine
 * ends, it stores a success, failure or connection message and clears isSending. The button is
 * disabled while the field is blank or isSending is true. The text link below pops back to the
 * previous screen.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * Asks the server to send a password reset e-mail to the typed address.
 */
@Composable
fun ForgotPasswordPage(navigator: DestinationsNavigator) {
    // The context picks the subdomain theme and is also handed to RetrofitInstance for the
    // request.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // The scope is tied to this composition, so leaving the page cancels a request that is still
    // in flight.
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    // Null until the first attempt ends, so no message line shows before then.
    var message by remember { mutableStateOf<String?>(null) }
    var isSending by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("Forgot Password", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            colors = outlinedColors(theme.primary),
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
        )
        Button(
            onClick = {
                isSending = true
                scope.launch {
                    message = try {
                        // The body is a one-entry map under the key "email", holding the address
                        // exactly as typed with no trimming.
                        val response = RetrofitInstance.password(context).forgotPassword(mapOf("email" to email))
                        // Any HTTP status outside 200 to 299 counts as a failure, and the response
                        // body is not read. The address in the text is read at the moment the
                        // reply arrives.
                        if (response.isSuccessful) "A password reset link was sent to $email."
                        else "We couldn't send a reset link to $email."
                    } catch (e: Exception) {
                        // Exceptions such as a lost connection land here. The message is logged
                        // under "forgot_password", and the user sees only the generic text.
                        Log.e("forgot_password", e.message ?: "Unknown error")
                        "Something went wrong. Please check your internet connection and try again."
                    }
                    // Runs after either branch has produced the message, so the button is enabled
                    // again whether the request worked or not.
                    isSending = false
                }
            },
            enabled = email.isNotBlank() && !isSending,
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The theme's text colour is drawn on the theme's primary button colour.
            Text("Send Reset Link", color = theme.text)
        }
        message?.let { Text(it, color = Color.DarkGray, modifier = Modifier.padding(vertical = 8.dp)) }
        // Returns to the previous screen. Leaving also cancels any running request through the
        // scope above.
        TextButton(onClick = { navigator.popBackStack() }) {
            Text("Back to Sign In", color = Color.DarkGray)
        }
    }
}
