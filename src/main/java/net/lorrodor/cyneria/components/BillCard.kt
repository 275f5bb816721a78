/*
 * Renders a single bill as a tappable card. It derives its title, amount text and status label
 * from a BillResponse and styles itself from the selection flag it is given. Clicks are passed
 * straight through, so the selection state lives with the caller.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.displayStatus
import net.lorrodor.cyneria.utils.hasPendingPayment

/**
 * One bill: particular, amount, due date and status. A long press hands on to onLongClick (which
 * starts a selection), a tap to onClick; a selected bill gets a border in the theme colour.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BillCard(
    item: BillResponse,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    // The title is read from a map under the key particular. If particular is not a map, lacks
    // that key, or holds a non-string there, the card falls back to Bill.
    val name = (item.particular as? Map<*, *>)?.get("particular") as? String ?: "Bill"
    // A pending payment takes precedence over the bill's own status, so such a bill reads
    // Processing whatever displayStatus would return.
    val status = if (item.hasPendingPayment()) "Processing" else item.displayStatus().label

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) theme.primary.copy(alpha = 0.15f) else Color.White),
        border = if (isSelected) BorderStroke(2.dp, theme.primary) else null
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(name, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The amount always shows two decimals in the default locale's number format, so a
                // bill of 1234.5 shows as ₱ 1234.50.
                Text("₱ %.2f".format(item.bill), color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Unit ${item.unit.unit} · Due ${item.due_date}", color = Color.Gray, fontSize = 13.sp)
                Text(status, color = theme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
