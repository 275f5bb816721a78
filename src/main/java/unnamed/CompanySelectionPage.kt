/*
 * Lets the user enter a company subdomain, normalizes it as typed, stores it with SubdomainPrefs
 * and opens the login destination. The field starts from the saved value, and the colors come from
 * SubdomainColors for the current context.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.LoginPageDestination
import net.lorrodor.cyneria.pages.outlinedColors
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * Saves the company's subdomain, which picks the server address and the theme, then returns to
 * the sign-in screen.
 */
@Composable
fun CompanySelectionPage(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    // Starts from the saved subdomain, or from an empty field if none is saved. remember keeps the
    // edits across recompositions.
    var company by remember { mutableStateOf(SubdomainPrefs.getSubdomain(context) ?: "") }
    val theme = SubdomainColors.getTheme(context)

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("Select your company", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Every keystroke is trimmed and lowercased, so "Acme" is stored as "acme". A typed
        // trailing space is removed at once, so typed input cannot contain spaces.
        OutlinedTextField(
            value = company,
            onValueChange = { company = it.trim().lowercase() },
            label = { Text("Company") },
            singleLine = true,
            colors = outlinedColors(theme.primary),
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
        )
        // ifBlank turns an empty field into null, so the saved value is either null or a non-blank
        // lowercase string.
        Button(
            onClick = {
                SubdomainPrefs.saveSubdomain(context, company.ifBlank { null })
                navigator.navigate(LoginPageDestination) {
                    // With inclusive set, any login entry already on the back stack is popped
                    // before the new one is pushed, so only one login screen remains.
                    popUpTo(LoginPageDestination.route) { inclusive = true }
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Continue", color = theme.text)
        }
    }
}
