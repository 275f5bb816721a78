/*
 * Draws one statement-of-account entry as a white card with a document icon tinted in the
 * subdomain's primary colour, its description in bold and its stored file name beneath. The whole
 * card is the click target. The tap is handed to the caller untouched, so the page decides what
 * opening an entry means.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.SOACyneria
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/** One statement of account: its description and file name; a tap opens it. */
@Composable
fun SoaItem(item: SOACyneria, onClick: () -> Unit) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is given a null content description, so accessibility services skip it and
            // read only the two lines of text.
            Icon(Icons.Default.Description, null, tint = theme.primary)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(item.description, color = Color.Black, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // original_name is shown as stored, with no trimming or formatting.
                Text(item.original_name, color = Color.Gray, fontSize = 12.sp)
            }
        }
    }
}
