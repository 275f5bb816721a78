/*
 * Shows one visitor record as a card of labelled fields and, for an approved visitor, a Depart
 * button that starts the departure request. The card holds no state of its own. It reads
 * everything from response, and the theme and color parameters only style it. Pressing the button
 * launches handleApproveVisitorCheckInDepart in the caller's scope. That function reads the
 * signed-in user from userState at that moment to choose the role, calls departVisitor with the
 * property and visitor ids, and passes the returned record to onDeparted, so the caller decides
 * how the list is updated.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils

/**
 * Being an extension on ColumnScope, this can only be called from inside a Column. Only theme,
 * response and color affect what is drawn. scope, userState, context, propertyUuid and onDeparted
 * are just handed on to the depart call when the button is pressed.
 */
@Composable
internal fun ColumnScope.VisitorPageMobileViewCardContent(
    theme: PropertyColors,
    response: VisitorResponse,
    scope: CoroutineScope,
    userState: State<User?>,
    context: Context,
    propertyUuid: String,
    color: Color,
    onDeparted: (VisitorResponse) -> Unit,
) {
    // The background gradient runs from the theme's background colour to white, and the padding
    // sits inside it so the tint fills the whole card.
    Column(
        modifier = Modifier
            .background(
                Brush.linearGradient(
                    listOf(
                        theme.background,
                        Color.White
                    )
                )
            )
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    text = "Name",
                    color = Color.Black
                )
                // A missing visitor name shows as "Unknown", while the other optional text fields
                // below fall back to "N/A".
                Text(
                    fontWeight = FontWeight.Bold,
                    text = response.visitor ?: "Unknown",
                    color = Color.Black
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // Only the first character is uppercased and the rest is kept, so "approved"
                // becomes "Approved", "PENDING" stays "PENDING" and an empty status stays empty.
                val formattedStatus =
                    response.status.replaceFirstChar { it.uppercase() }
                // The badge fill is the same status color at 15% alpha, so the full-strength text
                // drawn on it stays readable.
                Box(
                    modifier = Modifier
                        .background(
                            color.copy(alpha = 0.15f),
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        text = formattedStatus,
                        color = color
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    text = "Email ",
                    color = Color.Black
                )
                Text(
                    fontWeight = FontWeight.Bold,
                    text = response.email ?: "N/A",
                    color = Color.Black
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    text = "Mobile ",
                    color = Color.Black
                )
                Text(
                    fontWeight = FontWeight.Bold,
                    text = response.mobile_number ?: "N/A",
                    color = Color.Black
                )
            }
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                text = "Reason",
                color = Color.Black
            )
            Text(
                fontWeight = FontWeight.Bold,
                text = response.reason_to_visit ?: "N/A",
                color = Color.Black
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                text = "Filing Date",
                color = Color.Black
            )
            // When created_at is null, the literal "N/A" goes through formatReadableDateTime
            // instead of being shown directly, so what appears depends on how that formatter
            // handles a string that is not a date.
            Text(
                fontWeight = FontWeight.Bold,
                text = DateTimeUtils.formatReadableDateTime(
                    response.created_at ?: "N/A"
                ),
                color = Color.Black
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null arrival time is handled the same way as the filing date, and a trailing
                // space is appended to whatever the formatter returns.
                val arrival = DateTimeUtils.formatReadableDateTime(
                    response.arrived_at ?: "N/A"
                ) + " "
                Text(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    text = "Arrival",
                    color = Color.Black
                )
                Text(
                    fontWeight = FontWeight.Bold,
                    text = arrival,
                    color = Color.Black
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // The departure time follows the same path, so a visitor who has not yet departed
                // is shown whatever the formatter makes of "N/A".
                val departure = DateTimeUtils.formatReadableDateTime(
                    response.departed_at ?: "N/A"
                ) + " "
                Text(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    text = "Departure",
                    color = Color.Black
                )
                Text(
                    fontWeight = FontWeight.Bold,
                    text = departure,
                    color = Color.Black
                )
            }
        }
        // The remarks block is left out entirely when remarks is null or an empty string, so no
        // empty label appears on the card.
        if (!response.remarks.isNullOrEmpty()) {
            // This column only wraps its content, so End alignment right-aligns the label and the
            // text against each other, while the block as a whole stays at the card's start edge.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    text = "Remarks",
                    color = Color.Black
                )
                Text(
                    fontWeight = FontWeight.Bold,
                    text = response.remarks,
                    color = Color.Black
                )
            }
        }
        // The comparison ignores case, so "Approved" and "APPROVED" also show the button. Any
        // other status, such as one already departed, shows no button at all.
        if (response.status.equals("approved", ignoreCase = true)) {
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    scope.launch {
                        // The request runs in the scope supplied by the caller, so its lifetime is
                        // tied to that scope rather than to this card. It uses the response
                        // captured when the card was composed.
                        handleApproveVisitorCheckInDepart(
                            context = context,
                            propertyUuid = propertyUuid,
                            response = response,
                            userState = userState,
                            onDeparted = onDeparted
                        )
                    }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.primary,
                    contentColor = Color.White
                ),
                content = {
                    Text(text = "Depart")
                }
            )
        }
    }
}

// Marks the visitor as departed through the visitor service, tells the user how it went and hands
// the departed visitor to onDeparted, so the list shows the departure.
suspend fun handleApproveVisitorCheckInDepart(
    context: Context,
    propertyUuid: String,
    response: VisitorResponse,
    userState: State<User?>,
    onDeparted: (VisitorResponse) -> Unit
) {
    // Anything thrown by the network call, including failures to connect or to parse the body,
    // ends up in the catch below.
    try {
        // Role id "7" departs through the owner endpoint, everyone else as tenant
        val role = if (userState.value?.role_id == "7") "owner" else "tenant"
        // The chosen role string is passed first, followed by the property id and this visitor's
        // uuid, so the same visitor can be departed through either the owner or the tenant route.
        val result = RetrofitInstance.visitor(context).departVisitor(role, propertyUuid, response.uuid)
        // isSuccessful is true only for HTTP 2xx codes. Any other status counts as a failure even
        // though no exception was thrown.
        if (result.isSuccessful) {
            Toast.makeText(context, "Visitor departed", Toast.LENGTH_SHORT).show()
            // If a 2xx response has no body, the success toast still shows but onDeparted is not
            // called, so the card keeps its old data.
            result.body()?.let(onDeparted)
        } else {
            Toast.makeText(context, "Failed to depart visitor", Toast.LENGTH_SHORT).show()
            // The error body is read as a string for the debug log. When there is no error body,
            // orEmpty logs an empty message instead of "null".
            Log.d("depart", result.errorBody()?.string().orEmpty())
        }
    } catch (e: Exception) {
        // After any exception the user only sees the generic message, and the stack trace goes to
        // the log. onDeparted is not called.
        e.printStackTrace()
        Toast.makeText(context, "Error departing visitor", Toast.LENGTH_SHORT).show()
    }
}
