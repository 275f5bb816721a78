/*
 * Draws a full-width dark strip that tells the user the app is offline and showing saved data. A
 * warning icon and a short message are centred in one row. The banner reads no state of its own,
 * so the caller decides when to show it.
 */
package net.lorrodor.cyneria.offline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Full-width banner telling the user they are offline. */
@Composable
fun OfflineBanner() {
    // background comes before statusBarsPadding, so the dark colour fills the area behind the
    // status bar while the content sits below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF424242))
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, since the text already says the same thing, so screen readers
        // skip it.
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFFFD54F),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "You're offline. Showing saved data. You can't send anything until you reconnect.",
            color = Color.White,
            fontSize = 12.sp,
        )
    }
}
