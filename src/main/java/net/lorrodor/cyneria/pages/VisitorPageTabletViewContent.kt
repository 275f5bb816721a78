/*
 * Renders one VisitorResponse as a read-only card inside the caller's column. Fields appear as
 * small labels over bold values, some paired left and right in rows. The status is drawn as a
 * tinted pill in the caller-supplied color. When the status is approved, a button appears that
 * launches exportVisitorPass on the caller's coroutine scope with the context, property UUID,
 * visitor and user state. The card keeps no state of its own, so every value comes from the
 * parameters on each recomposition.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils

// Card body showing the visitor's details; approved visits also get an action button.
@Composable
internal fun ColumnScope.VisitorPageTabletViewContent(
    theme: PropertyColors,
    visitor: VisitorResponse,
    scope: CoroutineScope,
    userState: State<User?>,
    context: Context,
    propertyUuid: String,
    color: Color
) {
        // The background comes before the padding in the modifier chain, so the diagonal gradient
        // from the theme background to white also fills the 16dp inset; the 8dp spacing separates
        // each field block below.
        Column(
            modifier = Modifier
                .background(Brush.linearGradient(listOf(theme.background, Color.White)))
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pushes the name block to the left edge and the status pill to the right
            // edge, and top alignment keeps the small label level with the pill's top.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "Name",
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    // Shows the visitor name in bold under its label, falling back to "Unknown"
                    // when the name is null.
                    Text(
                        text = visitor?.visitor ?: "Unknown",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {

                    // capitalize status
                    val capitalizedStatus = visitor.status.run {
                        // replaceFirstChar uppercases only the first character and leaves the rest
                        // as received, so "approved" becomes "Approved" and "PENDING" stays
                        // "PENDING"; an empty status stays empty.
                        replaceFirstChar { it.uppercase() }
                    }

                    // The pill reuses the one status color twice, at 15% alpha for the rounded
                    // background and at full strength for the text, so the caller needs to pass
                    // only a single color per status.
                    Box(
                        modifier = Modifier
                            .background(
                                color = color.copy(alpha = 0.15f),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(
                            text = capitalizedStatus,
                            color = color,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            // Email and mobile share a row laid out like the name row, with email on the left and
            // mobile on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "Email ",
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    // A null email shows "N/A", the same fallback the other optional fields use.
                    Text(
                        text = visitor?.email ?: "N/A",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Mobile ",
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    // Mobile is aligned to the end of its column so it sits flush with the card's
                    // right edge.
                    Text(
                        text = visitor?.mobile_number ?: "N/A",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // Reason takes a full-width block of its own rather than sharing a row.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "Reason",
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = visitor?.reason_to_visit ?: "N/A",
                    color = Color.Black,
                    fontWeight = FontWeight.Bold
                )
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "Filing Date",
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal
                )
                // created_at is passed through DateTimeUtils.formatReadableDateTime; when it is
                // null, "N/A" is passed to the formatter in its place, so the text shown then
                // depends on that helper.
                Text(
                    text = DateTimeUtils.formatReadableDateTime(visitor?.created_at ?: "N/A"),
                    color = Color.Black,
                    fontWeight = FontWeight.Bold
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "Arrival",
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    // Arrival and departure times are shown exactly as received, without the
                    // formatter used for the filing date.
                    Text(
                        text = visitor?.arrived_at ?: "N/A",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Departure",
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        text = visitor?.departed_at ?: "N/A",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The status is compared case-insensitively, so "approved", "Approved" and "APPROVED"
            // all show the button, and any other status shows none.
            if (visitor.status.equals("approved", ignoreCase = true)) {
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = remember(scope, userState, context, propertyUuid, visitor) {
                        {
                            // launch returns at once and the export runs in the caller's scope, so
                            // it is cancelled with that scope, and each tap starts a separate
                            // export.
                            scope.launch {
                                // userState is passed as a State rather than its value, so the
                                // export reads whatever user is current when it runs.
                                exportVisitorPass(context, propertyUuid, visitor, userState)
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White,
                    ),
                    content = { Text("Export Pass") }
                )
            }
        }
}
