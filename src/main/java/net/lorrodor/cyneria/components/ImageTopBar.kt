/*
 * Draws a top bar with a back button, a bold title and a trailing action button, all in one row on
 * a shadowed surface. Both icons are chosen from the subdomain that SubdomainPrefs holds, read
 * again on each composition. The two callbacks come from the caller, and this code only wires them
 * to the buttons.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import net.lorrodor.cyneria.ui.theme.SubdomainColors

@Composable
fun ImageTopBar(
    onBackPressed: () -> Unit,
    title: String,
    backgroundColor: Color = Color.White,
    contentColor: Color = Color.Black,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    SubdomainColors.getTheme(context)

    Surface(
        color = backgroundColor,
        shadowElevation = 4.dp
    ) {
        // The row fills the full width and centres its children vertically, so the two icon
        // buttons of different sizes line up with the title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            IconButton(onClick = onBackPressed) {
                // Lowercasing makes the match case-insensitive, so "Cyneria" also picks the
                // chevron. A null subdomain falls through to the else branch.
                val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
                // Only "cyneria" gets its own chevron. "smarthaus" and any other value share the
                // generic arrow drawable.
                val drawableRes = when (subdomain) {
                    "cyneria" -> R.drawable.cyneria_chevron
                    "smarthaus" -> R.drawable.baseline_arrow_back_ios_24
                    else -> R.drawable.baseline_arrow_back_ios_24
                }
                Image(
                    painter = painterResource(id = drawableRes),
                    contentDescription = "Back",
                    modifier = Modifier.size(24.dp)
                )
            }


            // With weight(1f) the title takes all leftover width, which pushes the action button
            // to the far end. The 8.dp start gap is dropped only when the title is exactly
            // "Properties", since the comparison is case-sensitive.
            Text(
                text = title,
                modifier = Modifier.weight(1f)
                    .padding(start = if (title != "Properties") 8.dp else 0.dp),
                color = contentColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Start
            )


            IconButton(onClick = onClick) {
                val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
                // Only "cyneria" gets a download icon here. Every other subdomain, and null, shows
                // the back-arrow drawable.
                val drawableRes = when (subdomain) {
                    "cyneria" -> R.drawable.cyneria_dowload_icon
                    "smarthaus" -> R.drawable.baseline_arrow_back_ios_24
                    else -> R.drawable.baseline_arrow_back_ios_24
                }
                // This icon is drawn at 35.dp, larger than the 24.dp back icon, and the row's
                // vertical centring keeps them aligned.
                Image(
                    painter = painterResource(id = drawableRes),
                    contentDescription = "Back",
                    modifier = Modifier.size(35.dp)
                )
            }

        }
    }

}
