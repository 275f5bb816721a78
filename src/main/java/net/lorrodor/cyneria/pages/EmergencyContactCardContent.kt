/*
 * Renders one emergency contact inside a card. A bold heading shows the nested contact's number, a
 * row below it shows the mobile and telephone numbers side by side, and the email comes last.
 * Everything sits in a full-width box painted with a gradient from the theme's background color to
 * white. Each of the three optional fields shows "N/A" when it is null.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.PropertyContact
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * The ColumnScope receiver is never used in the body; it only limits callers to a Column's content
 * lambda.
 */
@Composable
fun ColumnScope.EmergencyContactCardContent(
    theme: PropertyColors,
    contact: PropertyContact
) {
    // With no start or end offsets, Brush.linearGradient runs diagonally from the box's top-left
    // corner to its bottom-right corner.
    Box(
        modifier = Modifier
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(theme.background, Color.White)
                )
            )
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The 16dp padding keeps text off the gradient's edges, and spacedBy puts 6dp between the
        // heading, the number row and the email block.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The heading is read from the nested contact object and has no "N/A" fallback, unlike
            // the fields below.
            Text(
                text = contact.contact.contact_number,
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // SpaceBetween pushes the mobile column to the left edge and the telephone column to
            // the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "Mobile Number",
                        color = Color.DarkGray,
                        fontSize = 13.sp
                    )
                    Text(
                        text = contact.mobile_number ?: "N/A",
                        color = Color.DarkGray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // This spacer is a third child of the row, so the two columns always keep at least
                // 8dp between them, even when both values are long.
                Spacer(modifier = Modifier.width(8.dp))
                // End alignment right-aligns both the label and its value, so the pair lines up
                // with the card's right edge.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Tel Number",
                        color = Color.DarkGray,
                        fontSize = 13.sp
                    )
                    Text(
                        text = contact.telephone_number ?: "N/A",
                        color = Color.DarkGray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // The email sits alone on its own line because addresses are often too wide to share a
            // row.
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = "Email",
                    color = Color.DarkGray,
                    fontSize = 13.sp
                )
                Text(
                    text = contact.email_address ?: "N/A",
                    color = Color.DarkGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
