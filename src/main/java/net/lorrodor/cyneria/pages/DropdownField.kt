/*
 * Provides the outlined text field colours shared by the forms, and a read-only dropdown field
 * that lists string options. The caller owns both the expanded flag and the shown value. The field
 * reports every open, close or dismiss through onExpandedChange and every choice through onSelect,
 * and changes nothing on its own.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Outlined text field colours of the forms: black text, the theme colour when focused. */
@Composable
fun outlinedColors(primaryColor: Color): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.Black,
    unfocusedTextColor = Color.Black,
    cursorColor = Color.DarkGray,
    focusedBorderColor = primaryColor,
    unfocusedBorderColor = Color.Gray,
    focusedLabelColor = primaryColor,
    unfocusedLabelColor = Color.Gray
)

/** Read-only field that opens a menu of [options]; a tap on one hands it to [onSelect]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownField(
    label: String,
    value: String,
    expanded: Boolean,
    onExpandedChange: () -> Unit,
    options: List<String>,
    onSelect: (String) -> Unit,
    primaryColor: Color = Color.Gray
) {
    // The Boolean the box passes in is dropped, so onExpandedChange works as a plain toggle and
    // the caller must flip its own flag.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { onExpandedChange() }) {
        // With readOnly set and an empty onValueChange, the shown text changes only when the
        // caller passes a new value.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            colors = outlinedColors(primaryColor),
            modifier = Modifier.menuAnchor().fillMaxWidth()
        )
        // A tap outside the menu calls the same toggle as a tap on the field.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange() }) {
            // Selecting an item does not collapse the menu, so the caller closes it from onSelect
            // if it should. Duplicate options show as separate items, and each hands the same
            // string to onSelect.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onSelect(option) })
            }
        }
    }
}
