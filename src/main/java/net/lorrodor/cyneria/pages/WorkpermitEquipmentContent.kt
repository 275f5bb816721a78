/*
 * Builds the Equipment section of the work permit form. Private factories return composable
 * lambdas for the header, field labels, button text and list, which are passed straight into slot
 * parameters. WorkpermitEquipmentContent keeps the caller's states, and its Content draws three
 * input fields and an add button that appends an Equipment to equipmentList once name and model
 * are filled. A card below it hands the list and a remembered scroll state to
 * EquipmentColumnContent, which draws the entries added so far.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.Equipment
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Returned as a ColumnScope lambda so it can be passed straight to the Card's content slot.
 */
private fun cardHeaderContent(theme: PropertyColors): @Composable ColumnScope.() -> Unit = {
    Text(
        text = "Equipment",
        color = theme.primary,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(12.dp)
    )
}

/**
 * Each label factory builds a new lambda bound to the theme, matching the text field's plain
 * composable label slot.
 */
private fun equipNameLabel(theme: PropertyColors): @Composable () -> Unit = {
    Text(text = "Equipment Name", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

private fun equipModelLabel(theme: PropertyColors): @Composable () -> Unit = {
    Text(text = "Model", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

private fun remarksLabel(theme: PropertyColors): @Composable () -> Unit = {
    Text(text = "Remarks", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

/**
 * Typed with a RowScope receiver because Button lays its content out in a Row.
 */
private fun addEquipmentButtonContent(theme: PropertyColors): @Composable RowScope.() -> Unit = {
    Text(text = "Add Equipment", color = theme.primary, fontSize = 16.sp, style = MaterialTheme.typography.labelMedium)
}

/**
 * Adapts EquipmentColumnContent's Content extension to the Card slot. A new EquipmentColumnContent
 * is built each time the lambda runs, sharing the same scroll state and list state.
 */
private fun equipmentListContent(
    scrollState: ScrollState,
    equipmentList: MutableState<List<Equipment>>,
    theme: PropertyColors
): @Composable ColumnScope.() -> Unit = {
    with(EquipmentColumnContent(scrollState, equipmentList, theme)) { Content() }
}

/**
 * Field text and the equipment list live in states passed in by the caller. Edits here write
 * straight into those states, so the caller sees them.
 */
internal class WorkpermitEquipmentContent(
    private val theme: PropertyColors,
    private val tempEquipName: MutableState<String>,
    private val tempEquipModel: MutableState<String>,
    private val tempRemarks: MutableState<String>,
    private val equipmentList: MutableState<List<Equipment>>
) {

    /**
     * This is an extension on ColumnScope, so it can only be called inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {

        // Header card with square corners and a 10% tint of the theme colour, lighter than the
        // Work Details header.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RectangleShape,
            colors = CardDefaults.cardColors(
                containerColor = theme.primary.copy(alpha = 0.1f)
            ),
            content = cardHeaderContent(theme)
        )

        Spacer(Modifier.height(16.dp))

        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every keystroke is written into the caller's state, and the add button reads these
            // same values.
            OutlinedTextField(
                value = tempEquipName.value,
                onValueChange = { tempEquipName.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = equipNameLabel(theme),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )

            Spacer(Modifier.height(6.dp))

            OutlinedTextField(
                value = tempEquipModel.value,
                onValueChange = { tempEquipModel.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = equipModelLabel(theme),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )

            Spacer(Modifier.height(6.dp))

            // Remarks is single line too, so Enter never puts a line break into it.
            OutlinedTextField(
                value = tempRemarks.value,
                onValueChange = { tempRemarks.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = remarksLabel(theme),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )

            Spacer(Modifier.height(12.dp))

            // Adds an entry only when both name and model are non-blank, so remarks may be empty.
            // The list is logged on every click, even when nothing was added.
            Button(
                onClick = {
                    if (tempEquipName.value.isNotBlank() && tempEquipModel.value.isNotBlank()) {
                        // Assigns a new list holding the added entry, so the state change redraws the
                        // list. The constructor takes remarks second and model third, which
                        // differs from the on-screen field order.
                        equipmentList.value = equipmentList.value +
                            Equipment(tempEquipName.value, tempRemarks.value, tempEquipModel.value)
                        // Only name and model are cleared. The remarks text carries over into the
                        // next entry.
                        tempEquipName.value = ""
                        tempEquipModel.value = ""
                    }
                    Log.d("Equipment", "${equipmentList.value}")
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.primary.copy(alpha = 0.2f),
                    contentColor = theme.primary
                ),
                content = addEquipmentButtonContent(theme)
            )

            Spacer(Modifier.height(16.dp))

            // This is remembered at this point in the composition and handed to the list content,
            // so the scroll position survives recomposition.
            val scrollState = rememberScrollState()

            // The heading shows even when no equipment has been added.
            Text(
                text = "Added Equipment(s)",
                color = Color.Black,
                style = MaterialTheme.typography.titleMedium.copy(fontSize = 20.sp)
            )

            Spacer(Modifier.height(12.dp))

            // The list card takes the full width and gets the remembered scroll state, which
            // EquipmentColumnContent receives along with the list.
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = theme.primary.copy(alpha = 0.1f)
                ),
                content = equipmentListContent(scrollState, equipmentList, theme)
            )
        }
    }
}
