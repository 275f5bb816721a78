/*
 * Builds the remarks section of a tablet violation page: a white column with a heading, a note, a
 * text field and one full-width button. The remarks text lives in a MutableState that the caller
 * supplies. The field reads and writes that shared state, so any other holder of it sees each
 * edit. The button passes that state, the overlay flag, the context and the response to a
 * ViolationPageTabletViewButtonClick, which serves as its click callback.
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
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Both MutableState fields are shared with the caller, so a write on either side shows up on the
 * other and triggers recomposition of readers.
 */
internal class ViolationPageTabletViewColumnContent(
    val theme: PropertyColors,
    val remarks: MutableState<String>,
    val context: Context,
    val response: ViolationResponse,
    val showActionOverlay: MutableState<Boolean>,
) {

    /**
     * As a member extension, this can be called only where a ColumnScope receiver and an instance
     * of this class are both in scope, such as inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The 12dp spacing also applies after the leading 8dp spacer, so the heading starts 8 + 12
        // = 20dp below the top of the column.
        Column(
            modifier = Modifier.background(Color.White),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {

            Spacer(modifier = Modifier.height(8.dp))

            //TITLE
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Add Remarks",
                    color = Color.DarkGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Text(
                    "Note: This serves to acknowledge or contest the violation.",
                    color = Color.DarkGray
                )
            }

            // REMARKS FIELD
            OutlinedTextField(
                value = remarks.value,
                onValueChange = { remarks.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("E.g., User parked beyond assigned section.") },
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

            // SpaceBetween has no visible effect here, because the only child fills the row's
            // width.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // PRIMARY BUTTON
                Button(
                    onClick = remember(context, response) {
                        // Because remember is keyed on context and response, one click object is
                        // reused across recompositions and rebuilt only when either key changes. A
                        // different showActionOverlay or remarks state object passed in later
                        // would not reach it.
                        ViolationPageTabletViewButtonClick(
                            showActionOverlay,
                            context,
                            response,
                            remarks
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                ) {
                    Text("Success!", color = Color.White)
                }
            }
        }
    }
}
