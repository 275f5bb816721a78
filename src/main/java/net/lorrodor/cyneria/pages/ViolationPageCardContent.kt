/*
 * Draws the remarks form of an overlay card: a heading, an explanatory note, a text field bound to
 * the shared remarks state, and a full-width Submit button. Typing goes through
 * RemarksChangeHandler, which writes each new text into that remarks state, so the caller sees the
 * edit too. Clicking Submit runs the function that ViolationSubmitHandler gets from
 * ViolationSubmitAction. That function receives the navigator, property id, context, response and
 * both state holders.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Card body drawn inside the overlay card's column. It shares the remarks and overlay state objects
 * with its caller, so edits made here are seen there.
 */
internal class ViolationPageCardContent(
    private val theme: PropertyColors,
    private val remarks: MutableState<String>,
    private val context: Context,
    private val response: ViolationResponse,
    private val navigator: DestinationsNavigator,
    private val propertyUuid: String,
    private val showActionOverlay: MutableState<Boolean>
) {
    /**
     * Because this is a member extension operator, a caller needs this instance and a ColumnScope
     * receiver in scope at once, as inside a Column block. The body itself does not use the
     * ColumnScope receiver.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.background(
                color = Color.White
            ),
            verticalArrangement = Arrangement.spacedBy(
                space = 12.dp
            ),
            horizontalAlignment = Alignment.Start
        ) {
            // This spacer is the first child, so the 12 dp spacing still follows it: the heading
            // starts 8 + 12 = 20 dp below the top of the white column.
            Spacer(
                modifier = Modifier.height(
                    height = 8.dp
                )
            )
            // The inner column has no spacing of its own, so the heading and the note sit directly
            // on top of each other instead of 12 dp apart.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Add Remarks",
                    color = Color.DarkGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Note: This serves to acknowledge or contest the violation.",
                    color = Color.DarkGray
                )
            }
            // The change handler is remembered with no keys. It is built once for this call site
            // and keeps writing into the remarks holder from the first composition.
            OutlinedTextField(
                value = remarks.value,
                modifier = Modifier.fillMaxWidth(),
                onValueChange = remember { RemarksChangeHandler(remarks) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = Color.DarkGray,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray
                ),
                placeholder = { Text("E.g., User parked beyond assigned section.") }
            )
            // The row holds one child at full width, so SpaceBetween has no room to spread and the
            // button spans the card.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = remember(context, response, navigator, propertyUuid) {
                        // The handler is rebuilt only when context, response, navigator or
                        // propertyUuid change. The two MutableState holders are passed as objects,
                        // not as their current values.
                        ViolationSubmitHandler(
                            navigator = navigator,
                            propertyUuid = propertyUuid,
                            showActionOverlay = showActionOverlay,
                            context = context,
                            response = response,
                            remarks = remarks
                        )
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary
                    ),
                    content = { Text("Submit", color = Color.White) }
                )
            }
        }
    }
}

/**
 * Returns a lambda that replaces the remarks text with whatever the field reports, with no
 * trimming or length check.
 */
private fun RemarksChangeHandler(remarks: MutableState<String>): (String) -> Unit = { remarks.value = it }

/**
 * Adds no logic of its own and returns the function produced by ViolationSubmitAction with the
 * same six arguments.
 */
private fun ViolationSubmitHandler(
    navigator: DestinationsNavigator,
    propertyUuid: String,
    showActionOverlay: MutableState<Boolean>,
    context: Context,
    response: ViolationResponse,
    remarks: MutableState<String>
): () -> Unit = ViolationSubmitAction(navigator, propertyUuid, showActionOverlay, context, response, remarks)
