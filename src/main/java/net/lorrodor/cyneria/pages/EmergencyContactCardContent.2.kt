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
 * Drawn through a ColumnScope receiver, so invoke() can only be called inside a Column with this
 * instance in scope.
 */
internal class EmergencyContactCardContent(val theme: PropertyColors, val contact: PropertyContact) {
    @Composable
    fun ColumnScope.invoke() {

        // The gradient runs from theme.background at the top-left corner to white at the
        // bottom-right. It still spans the full width, because fillMaxWidth sizes the node that
        // background draws on.
        val modifier = Modifier
            .background(Brush.linearGradient(listOf(theme.background, Color.White))).fillMaxWidth()
        Box(modifier) {
            // Padding sits inside the Box, so the gradient reaches the card edges while the text
            // is inset 16dp.
            Column(
                modifier= Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The headline reads the nested contact's contact_number as-is; only the fields
                // below fall back to "N/A" on null.
                Text(
                    text = contact.contact.contact_number,
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                // SpaceBetween pins mobile to the left edge and tel to the right. The 8dp Spacer
                // keeps a gap when both values are long.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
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
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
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

                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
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
}
