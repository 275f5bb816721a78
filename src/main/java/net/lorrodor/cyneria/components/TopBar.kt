/*
 * Builds the shared page header: a back button, a title that fills the free width, and a profile
 * button tinted with the subdomain theme. It only forwards the two taps to the caller. It picks
 * the back icon from the saved subdomain each time it composes.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Icon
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

/**
 * Top bar of the pages: a back button at the start, the title, and the profile button at the end.
 */
@Composable
fun TopBar(
    onBack: () -> Unit,
    title: String,
    onProfile: () -> Unit
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    Surface(
        color = Color.White,
        shadowElevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                // The saved subdomain is lowercased before matching, so cyneria in any letter case
                // gets the cyneria chevron. Any other value, or no saved subdomain (null), falls
                // to the default back arrow.
                val drawableRes = when (SubdomainPrefs.getSubdomain(context)?.lowercase()) {
                    "cyneria" -> R.drawable.cyneria_chevron
                    else -> R.drawable.baseline_arrow_back_ios_24
                }
                Image(
                    painter = painterResource(id = drawableRes),
                    contentDescription = "Back",
                    modifier = Modifier.size(24.dp)
                )
            }
            Text(
                text = title,
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            IconButton(onClick = onProfile) {
                Icon(
                    imageVector = Icons.Filled.AccountCircle,
                    contentDescription = "Profile",
                    tint = theme.primary,
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}
