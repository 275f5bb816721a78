/*
 * Shows a full-screen placeholder page with an image, a bold heading, a centred two-line message
 * and a button for going back. The page is reachable as a navigation destination, and the button's
 * colour comes from the theme that SubdomainColors resolves from the current context. The back
 * action works only when a navigator is supplied.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * The navigator defaults to null so the page can be composed without navigation, such as in a
 * preview. In that case the back button does nothing.
 */
@Destination
@Composable
fun UnderConstructionPage(navigator: DestinationsNavigator? = null) {
    val context = LocalContext.current
    // The theme is looked up on every composition, and only its primary colour is used, for the
    // button's background.
    val theme = SubdomainColors.getTheme(context)
    // Padding is applied before the white background, so the white area is inset. A 24dp border of
    // the off-white scaffold colour stays visible inside the scaffold's own padding.
    Scaffold(topBar = {}, containerColor = Color(0xFFFDFCFD)) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(24.dp)
                .background(Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Placeholder image
            Image(
                painter = painterResource(R.drawable.iprmi_under_maintenance),
                contentDescription = "Work in Progress",
                modifier = Modifier
                    .size(300.dp)
                    .padding(bottom = 8.dp)
            )

            Text(
                text = "Oops! \uD83D\uDEA7",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF1E293B),
                modifier = Modifier.padding(top = 16.dp)
            )

            // trimIndent drops the blank first and last lines and removes the common leading
            // indentation. This leaves exactly two lines of text, which TextAlign.Center centres
            // one by one.
            Text(
                text = """
                This feature is still cooking in our dev kitchen.
                Come back soon for something awesome! 🍳✨
            """.trimIndent(),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                color = Color(0xFF64748B),
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp)
            )

            // The safe call makes a click a no-op when no navigator was given. Otherwise it pops
            // this page off the back stack.
            Button(
                onClick = { navigator?.popBackStack() },
                modifier = Modifier.padding(top = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                // The label is fixed to white, so it relies on the theme's primary colour being
                // dark enough to read against.
                Text("Go Back", color = Color.White)
            }
        }
    }
}
