/*
 * Shows a white, shadowed bar that sums up a bill selection: the item count and the formatted
 * total on the left, and a Pay button on the right that only forwards to the caller's onClick. It
 * holds no state. The caller supplies the count and total and decides when the bar is shown.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/** Bar under the bills list: how many bills are selected, their total, and Pay (onClick). */
@Composable
fun PaymentRequestBottomBar(totalItem: Int, totalAmount: Double, onClick: () -> Unit) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Surface(color = Color.White, shadowElevation = 8.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("$totalItem item(s)", color = Color.Gray)
                // Always two decimals, so a total of 250.0 reads Total: ₱ 250.00, and 0.0 reads
                // Total: ₱ 0.00.
                Text("Total: ₱ %.2f".format(totalAmount), color = Color.Black, fontWeight = FontWeight.Bold)
            }
            Button(
                onClick = onClick,
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
            ) {
                Text("Pay")
            }
        }
    }
}
