/*
 * Renders the contest area under a violation: a button that asks for confirmation before opening a
 * contest, or a status box for the existing contest plus a button into its chat. The composable
 * keeps the current contest in remembered state, seeded from the violation's first contest. The
 * dialog's confirm action launches sendContest on the composition's coroutine scope. sendContest
 * writes the server's returned contest into that state and toggles the sending flag around the
 * request, so recomposition swaps the button for the status view. errorMessage pulls a readable
 * text out of an error body for the failure toast.
 */
package net.lorrodor.cyneria.components

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.ViolationContestChatPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ViolationContest
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import org.json.JSONObject
import retrofit2.HttpException

@Composable
fun ViolationContestSection(
    violation: ViolationResponse,
    propertyUuid: String,
    role: String,
    nav: DestinationsNavigator
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()

    // Keyed on violation.id, so a different violation resets the state to its own first contest. A
    // null or empty contests list gives null, which shows the request button, and only the first
    // contest is ever considered.
    val contest = remember(violation.id) { mutableStateOf(violation.contests?.firstOrNull()) }
    val showConfirm = remember { mutableStateOf(false) }
    val isSending = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (contest.value == null) {
            // Disabled while isSending is true, so a second tap cannot start another request while
            // one is in flight.
            OutlinedButton(
                onClick = { showConfirm.value = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSending.value,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                border = BorderStroke(1.dp, theme.primary)
            ) {
                Text(
                    if (isSending.value) "Sending..." else "Contest Violation",
                    fontWeight = FontWeight.SemiBold
                )
            }
            Text(
                "Don't agree with this violation? Ask the PMO to review it.",
                color = Color.Gray,
                fontSize = 12.sp
            )
        } else {
            // The !! holds because this branch is reached only when the null check above found a
            // contest in the same read.
            val current = contest.value!!
            ContestStatusBox(current)

            // A "requested" contest has no chat yet, so only the status box shows. Every other
            // status, including unknown ones, gets the chat button, styled in the theme colour
            // only for "accepted" and grey otherwise.
            if (current.status != "requested") {
                Button(
                    onClick = {
                        nav.navigate(
                            ViolationContestChatPageDestination(
                                propertyUuid = propertyUuid,
                                violationId = violation.id,
                                referenceNo = violation.reference_no,
                                violationName = violation.type.type
                            )
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (current.status == "accepted") theme.primary else Color.Gray,
                        contentColor = Color.White
                    )
                ) {
                    Text(
                        if (current.status == "accepted") "Open Contest Chat" else "View Conversation",
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }

    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirm.value = false
                        scope.launch {
                            // The dialog is closed before the request starts. Because the scope
                            // comes from rememberCoroutineScope, the request is cancelled if this
                            // section leaves composition.
                            sendContest(context, role, propertyUuid, violation, isSending, contest)
                        }
                    }
                ) { confirmLabel(theme) }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm.value = false }) { Text("Cancel") }
            },
            title = { Text("Contest Violation") },
            text = {
                Text(
                    "Ask the PMO to review this violation? If accepted, you will send your explanation and proof in a 3-day chat."
                )
            },
            containerColor = Color.White
        )
    }
}

@Composable
private fun ContestStatusBox(contest: ViolationContest) {
    // Maps the status to a message and colour. "upheld" splits on resolution, so an expired chat
    // reads differently from a PMO decision. A null or unrecognised status falls through to a grey
    // line, with "unknown" shown for null.
    val (text, color) = when (contest.status) {
        "requested" -> "Contest requested. Waiting for the PMO to review it." to Color(0xFFB26A00)
        "accepted" -> "Contest accepted. Send your explanation and proof in the chat within 3 days." to Color(0xFF2E7D32)
        "upheld" -> {
            if (contest.resolution == "expired") {
                "Contest closed. The 3-day chat ended and the violation stands." to Color(0xFFC62828)
            } else "Contest reviewed. The PMO upheld this violation." to Color(0xFFC62828)
        }
        "revoked" -> "Contest approved. This violation was revoked." to Color(0xFF2E7D32)
        else -> "Contest status: ${contest.status ?: "unknown"}" to Color.Gray
    }
    // The background reuses the text colour at 10% alpha, so the tint always matches the message.
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Confirm-button text in the theme's primary colour, matching the accent of the outlined request
 * button.
 */
@Composable
private fun confirmLabel(theme: PropertyColors) {
    Text("Contest", color = theme.primary, fontWeight = FontWeight.SemiBold)
}

/**
 * Opens a contest for the violation and shows it in place of the button. A refused request shows
 * the server's message, or a generic one.
 */
private suspend fun sendContest(
    context: Context,
    role: String,
    propertyUuid: String,
    violation: ViolationResponse,
    isSending: MutableState<Boolean>,
    contest: MutableState<ViolationContest?>
) {
    // Set before the call and cleared in finally, so the button re-enables after success, a
    // failure, or cancellation.
    isSending.value = true
    try {
        // On success the returned contest replaces the state, which recomposes the section from
        // the button to the status box.
        contest.value = RetrofitInstance.violation(context).sendContest(role, propertyUuid, violation.id)
        Toast.makeText(context, "Contest sent to the PMO", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Log.e("ViolationContest", "Error sending contest", e)
        // Only an HttpException carries a response body. Other failures, such as network errors,
        // give null here, so the generic text is shown instead.
        val message = errorMessage((e as? HttpException)?.response()?.errorBody()?.string())
        Toast.makeText(context, message ?: "Couldn't send the contest. Please try again.", Toast.LENGTH_SHORT).show()
    } finally {
        isSending.value = false
    }
}

/**
 * Returns the JSON "message" field of body, or null when body is null, isn't a JSON object, or the
 * field is missing or blank. Parse errors are swallowed. For example, {"message":"Already
 * contested"} gives "Already contested". For {"error":"x"}, optString yields an empty string, and
 * the blank check turns it into null.
 */
fun errorMessage(body: String?): String? {
    return try { body?.let { JSONObject(it).optString("message")?.takeIf { m -> m.isNotBlank() } } } catch (_: Exception) { null }
}
