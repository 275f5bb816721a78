/*
 * Shows the current error message in red above a Close button inside a padded, centred column. The
 * message and the visibility flag come from caller-owned mutable state. The button only sets the
 * flag to false and does not change the message, which stays in state.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.lorrodor.cyneria.ui.theme.PropertyColors

@Composable
private fun ErrorOverlayButtonLabel() {
    Text("Close")
}

internal class OverlayErrorContent(
    private val colors: PropertyColors,
    private val overlayError: MutableState<String?>,
    private val showOverlay: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {

        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null message is shown as "Unknown error", so the overlay never renders empty text.
            Text(
                overlayError.value ?: "Unknown error",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 16.dp),
                color = Color.Red
            )
            // Clears only the visibility flag; the stored error stays in overlayError.
            Button(
                onClick = { showOverlay.value = false },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = Color.White
                )
            ) { ErrorOverlayButtonLabel() }
        }
    }
}
