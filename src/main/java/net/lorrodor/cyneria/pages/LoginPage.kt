/*
 * Collects an email and password, starts the sign-in through a tablet or mobile helper inside a
 * coroutine, and then relies on AuthViewModel's isAuthenticated flow to decide what happens next.
 * When that flow becomes true, an effect opens the property page and removes Login from the back
 * stack. Any errorMessage from the same view model appears under the fields. The three text
 * buttons open password recovery, company choice and sign-up on top of this screen.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.CompanySelectionPageDestination
import net.cyneria.cyneria.destinations.destinations.ForgotPasswordPageDestination
import net.cyneria.cyneria.destinations.destinations.LoginPageDestination
import net.cyneria.cyneria.destinations.destinations.PropertyPageDestination
import net.cyneria.cyneria.destinations.destinations.SignUpDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.components.Footer
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Sign-in screen, the start route. A successful sign-in opens the property selection.
 */
@Composable
fun LoginPage(
    navigator: DestinationsNavigator,
    windowSizeClass: WindowWidthSizeClass,
    authViewModel: AuthViewModel
) {
    val context = LocalContext.current
    // SubdomainColors resolves the theme from this context; its primary colour tints the fields
    // and the button, and its text colour is used for the button label.
    val theme = SubdomainColors.getTheme(context)
    // isTablet chooses the logo size, the password icon variant and the sign-in helper; the rest
    // of the layout is the same on both.
    val isTablet = ResposiveController.isHorizontal(windowSizeClass)
    // The value is compared with true, so both null and false keep the user on this screen.
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    val errorMessage by authViewModel.errorMessage.collectAsState()
    // The field states are remembered here and passed as MutableState to the sign-in helpers,
    // which are built on click, so they see whatever was typed at that moment.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on isAuthenticated, so the effect runs on first composition and again on every new
    // value; a user who is already signed in goes straight on to the property page.
    LaunchedEffect(isAuthenticated) {
        if (isAuthenticated == true) {
            navigator.navigate(PropertyPageDestination) {
                // inclusive = true also pops Login itself, so Back from the property page does not
                // return to the form.
                popUpTo(LoginPageDestination.route) { inclusive = true }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(R.drawable.cyneria),
            contentDescription = "Logo",
            modifier = Modifier.size(if (isTablet) 160.dp else 96.dp)
        )
        // fillMaxWidth followed by widthIn(max = 480.dp) caps the width at 480.dp on wide windows;
        // sharing this modifier keeps the fields and the button the same width.
        val fieldModifier = Modifier.fillMaxWidth().widthIn(max = 480.dp).padding(vertical = 6.dp)
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text("Email") },
            singleLine = true,
            colors = outlinedColors(theme.primary),
            modifier = fieldModifier
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    // The tablet and mobile variants differ only in how the toggle icon is drawn,
                    // and the mobile one takes the painter chosen here from passwordVisible; each
                    // builds an object that is invoked at once with ().
                    if (isTablet) LoginTabletViewPasswordIcon(theme, passwordVisible)()
                    else LoginMobileViewPasswordIcon(
                        painterResource(if (passwordVisible.value) R.drawable.baseline_visibility_24 else R.drawable.baseline_visibility_off_24),
                        theme,
                        passwordVisible
                    )()
                }
            },
            colors = outlinedColors(theme.primary),
            modifier = fieldModifier
        )
        // This text is shown only while errorMessage is non-null.
        errorMessage?.let { Text(it, color = Color.Red, modifier = Modifier.padding(vertical = 6.dp)) }
        Button(
            onClick = {
                scope.launch {
                    // The outcome is not read here; navigation happens only through the
                    // isAuthenticated effect above.
                    if (isTablet) LoginTabletViewSignIn(authViewModel, email, password).signIn()
                    else LoginMobileViewSignIn(authViewModel, email, password).signIn()
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
            modifier = fieldModifier
        ) {
            Text("Sign In", color = theme.text)
        }
        // These routes are pushed on top of Login with no popUpTo, so Back returns to the form.
        TextButton(onClick = { navigator.navigate(ForgotPasswordPageDestination) }) {
            Text("Forgot Password?", color = Color.DarkGray)
        }
        TextButton(onClick = { navigator.navigate(CompanySelectionPageDestination) }) {
            Text("Change Company", color = Color.DarkGray)
        }
        TextButton(onClick = { navigator.navigate(SignUpDestination) }) {
            Text("Sign Up", color = Color.DarkGray)
        }
        Footer()
    }
}
