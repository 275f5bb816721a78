/*
 * Shows the body of a remarks dialog used to confirm that a concern is resolved, and hands the
 * typed text to a caller-supplied suspend action. The class only holds references. The caller owns
 * both MutableState values, the coroutine scope and the update callback, and invoking the instance
 * draws the UI from them. Typing writes straight into remarksText, so the caller sees every
 * keystroke. CANCEL only sets showRemarksDialog to false. SUBMIT runs onUpdateConcern with the
 * current text in coroutineScope and hides the dialog once that call returns.
 */
package net.lorrodor.cyneria.pages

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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Nothing here resets remarksText, so text left after a cancel or submit is still shown the next
 * time this is drawn, unless the caller clears it.
 */
class ConcernSurfaceContent(
    private val theme: PropertyColors,
    private val remarksText: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val onUpdateConcern: suspend (String) -> Unit,
    private val showRemarksDialog: MutableState<Boolean>,
) {
    /**
     * Being an operator invoke, an instance is called like a composable function, for example
     * content(), from inside another composable. Reading remarksText.value below ties
     * recomposition to that state.
     */
    @Composable
    operator fun invoke() {
        // fillMaxWidth comes before padding, so the surface takes the full width and then sits
        // 16dp in from each edge.
        Surface(
            // Surface is a foundational Material composable that applies elevation, background color, and styling to its content.
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp), // Apply external padding around the surface
            shape = RoundedCornerShape(12.dp), // Rounded corners
            color = Color.White,
            tonalElevation = 8.dp // Tonal elevation
        ) {
            // Column arranges its children vertically.
            Column(
                modifier = Modifier.padding(16.dp), // Internal padding inside the dialog
                verticalArrangement = Arrangement.Top, // Arrange items from the top
                horizontalAlignment = Alignment.CenterHorizontally // Center items horizontally
            ) {
                // Heading
                Text(
                    text = "Add Remarks",
                    color = Color.DarkGray,
                    fontWeight = FontWeight.SemiBold
                )

                // Subtitle or instructions
                Text(
                    text = "This serves to acknowledge that your concern has been resolved.",
                    color = Color.DarkGray,
                    fontSize = 13.sp
                )

                // Matching 12dp and 16dp gaps separate the instructions, the field and the
                // buttons.
                Spacer(modifier = Modifier.height(12.dp)) // Space between subtitle and text field

                // OutlinedTextField allows the user to enter multiline text (e.g., remarks).
                OutlinedTextField(
                    value = remarksText.value,
                    onValueChange = { remarksText.value = it }, // Update state when text changes
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Remarks") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = Color.DarkGray,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = Color.Gray,
                        focusedPlaceholderColor = theme.primary,
                        unfocusedPlaceholderColor = Color.LightGray
                    )
                )

                // Both buttons get weight(1f) in the Row below, so they split the width equally
                // around the 8dp gap.
                Spacer(modifier = Modifier.height(16.dp)) // Space between text field and button

                // --- Action Buttons Row ---
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel button
                    OutlinedButton(
                        onClick = { showRemarksDialog.value = false },
                        modifier = Modifier.weight(1f),
                        border = BorderStroke(1.dp, theme.secondary),
                    ) { Text(text = "CANCEL", color = theme.secondary) }

                    // Action button
                    OutlinedButton(
                        onClick = {
                            coroutineScope.launch {
                                // The text is read when the coroutine runs and passed as it is,
                                // even when empty, because no check is made here. The call
                                // suspends until the caller's update finishes.
                                onUpdateConcern(remarksText.value)
                                // Hiding the dialog comes only after onUpdateConcern returns
                                // normally. If it throws, this line is skipped, the dialog stays
                                // open and the exception goes to the scope.
                                showRemarksDialog.value = false
                            }
                        },
                        modifier = Modifier.weight(1f),
                        border = BorderStroke(1.dp, theme.primary),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    ) { Text(text = "SUBMIT") }
                }
            }
        }
    }
}
