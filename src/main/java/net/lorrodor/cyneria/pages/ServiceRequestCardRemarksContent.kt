/*
 * Renders the body of a remarks dialog for a service request. The user types remarks into a text
 * field and sees the request's bill, a loading spinner, or a no-bill message. Cancel closes the
 * dialog and Submit sends the remarks. All changing values live in MutableState objects passed in
 * by the caller, so edits and dialog closing made here appear in the caller's state and trigger
 * recomposition there as well. Submission runs as a suspend call on the caller's coroutine scope.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Holds only references to state it does not own; the composable body is reached by calling an
 * instance like a function through invoke, so a new instance can be built on each recomposition
 * without losing the typed text or bill.
 */
@Suppress("FunctionName")
internal class ServiceRequestCardRemarksContent(
    private val theme: PropertyColors,
    private val remarksText: MutableState<String>,
    private val billLoading: MutableState<Boolean>,
    private val bill: MutableState<BillResponse?>,
    private val coroutineScope: CoroutineScope,
    private val concern: ConcernResponse,
    private val context: Context,
    private val showRemarksDialog: MutableState<Boolean>,
    private val user: State<User?>,
) {

    /**
     * Reads remarksText, billLoading and bill through their value properties, so Compose
     * recomposes this body whenever any of them changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Add Remarks",
                color = Color.Black,
                fontWeight = FontWeight.SemiBold
            )

            Text(
                text = "This serves to acknowledge that your service request has been resolved.",
                color = Color.Black,
                fontSize = 13.sp
            )

            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = remarksText.value,
                onValueChange = { remarksText.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Enter your remarks") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = Color.DarkGray,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray,
                )
            )

            // Branches are checked in order: billLoading wins even when bill already holds a
            // value, so with billLoading true and a non-null bill only the spinner is shown; the
            // card appears only once loading is false.
            when {
                billLoading.value -> {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = theme.primary
                    )
                }

                bill.value != null -> {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.06f))
                    ) {
                        // The MutableState itself is passed, not its current value.
                        ServiceRequestCardBillDetails(bill)
                    }
                    Spacer(Modifier.height(12.dp))
                }

                else -> {
                    Text(
                        text = "No bill associated with this service request.",
                        color = Color.Gray,
                        fontSize = 13.sp
                    )

                    Spacer(Modifier.height(12.dp))
                }
            }

            // Adds to each branch's own spacing: after the card or the no-bill text the gap above
            // the buttons totals 12 + 16 = 28dp, while the spinner branch gets its 12dp bottom
            // padding plus this 16dp.
            Spacer(Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel only sets the dialog flag to false; remarksText is not cleared here.
                OutlinedButton(
                    onClick = { showRemarksDialog.value = false },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(1.dp, theme.primary)
                ) {
                    Text("Cancel")
                }
                OutlinedButton(
                    onClick = {
                        coroutineScope.launch {
                            submitRemarks()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(1.dp, theme.primary)
                ) {
                    Text("Submit")
                }
            }
        }
    }

    // Sends the entered remarks for this concern; the remarks and dialog states are handed over for updating.
    private suspend fun submitRemarks() {
        concern.submitRemarks(context, user, remarksText, showRemarksDialog)
    }
}
