/*
 * Renders the Work Details section of the work permit form: a tinted header, three dropdowns for
 * unit, category and work type, and two text fields. Each control reads and writes a MutableState
 * owned by the caller, so whatever is shown is exactly what the caller will submit. Every dropdown
 * flips its own expanded flag when opened and clears it after a choice. DropdownField and
 * outlinedColors supply the shared look.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Title shown inside the tinted header card at the top of the section.
 */
@Composable
private fun cardHeader(theme: PropertyColors) {
    Text(
        text = "Work Details",
        color = theme.primary,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(12.dp)
    )
}

@Composable
private fun authorizeRepresentativeLabel(theme: PropertyColors) {
    Text(text = "Authorized Representative", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

@Composable
private fun contactPersonLabel(theme: PropertyColors) {
    Text(text = "Contact Person", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

/**
 * Holds no state of its own. Every selection, text and open/closed flag is owned by the caller, so
 * the values survive recomposition and can be read on submit.
 */
@Composable
internal fun ColumnScope.WorkpermitDetailsContent(
    theme: PropertyColors,
    userUnits: SnapshotStateList<DeedOfSale>,
    workCategories: List<String>,
    subcategoryOptions: SnapshotStateList<Subcategory>,
    selectedUnit: MutableState<DeedOfSale?>,
    expandedUnit: MutableState<Boolean>,
    workCategory: MutableState<String>,
    expandedWorkCategory: MutableState<Boolean>,
    concernSubcategory: MutableState<Int>,
    expandedSubcategory: MutableState<Boolean>,
    authorizeRepresentative: MutableState<String>,
    contactPerson: MutableState<String>
){
    /* ---------- HEADER ---------- */
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.20f))
    ) {
        // The header card spans the full width with square corners and a 20% tint of the theme
        // colour.
        cardHeader(theme)
    }

    Spacer(Modifier.height(12.dp))

    // Only the form fields are inset, while the header above stays edge to edge.
    Column(modifier = Modifier.padding(12.dp)) {

        // Options are matched back to a unit by their label text. If two units share a label, the
        // first in userUnits is stored. Units without a label appear as blank entries.
        DropdownField(
            label = "Select Unit",
            value = selectedUnit.value?.unit?.unit ?: "",
            expanded = expandedUnit.value,
            onExpandedChange = { expandedUnit.value = !expandedUnit.value },
            options = userUnits.map { it.unit.unit ?: "" },
            onSelect = { value ->
                selectedUnit.value = userUnits.first { (it.unit.unit ?: "") == value }
                expandedUnit.value = false
            },
            primaryColor = theme.primary
        )

        // Each dropdown has its own expanded flag, and onExpandedChange flips it instead of taking
        // a value, so opening one dropdown does not close another.
        Spacer(Modifier.height(12.dp))


        // Unlike Work Type, the category is stored as its display string.
        DropdownField(
            label = "Work Category",
            value = workCategory.value,
            expanded = expandedWorkCategory.value,
            onExpandedChange = { expandedWorkCategory.value = !expandedWorkCategory.value },
            options = workCategories,
            onSelect = {
                workCategory.value = it
                expandedWorkCategory.value = false
            },
            primaryColor = theme.primary
        )

        Spacer(Modifier.height(12.dp))

        // The choice is stored as the subcategory id, not its text. The label is found again by
        // id, so an id with no match in subcategoryOptions shows an empty field. On select, the
        // text is mapped back to the first option with that name, so options sharing a name
        // resolve to the lower index.
        DropdownField(
            label = "Work Type",
            value = subcategoryOptions
                .firstOrNull { it.id == concernSubcategory.value }
                ?.subcategory ?: "",
            expanded = expandedSubcategory.value,
            onExpandedChange = { expandedSubcategory.value = !expandedSubcategory.value },
            options = subcategoryOptions.map { it.subcategory ?: "" },
            onSelect = { value ->
                concernSubcategory.value =
                    subcategoryOptions.first { (it.subcategory ?: "") == value }.id
                expandedSubcategory.value = false
            },
            primaryColor = theme.primary
        )

        Spacer(Modifier.height(12.dp))

        // Free text written to the caller's state on every keystroke. Nothing here trims or checks
        // it.
        OutlinedTextField(
            value = authorizeRepresentative.value,
            onValueChange = { authorizeRepresentative.value = it },
            label = { authorizeRepresentativeLabel(theme) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color.Black),
            shape = RoundedCornerShape(10.dp),
            colors = outlinedColors(theme.primary),
            singleLine =  true
        )
        Spacer(Modifier.height(12.dp))
        // Same as the representative field: single line, stored exactly as typed.
        OutlinedTextField(
            value = contactPerson.value,
            onValueChange = { contactPerson.value = it },
            label = { contactPersonLabel(theme) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color.Black),
            shape = RoundedCornerShape(10.dp),
            colors = outlinedColors(theme.primary),
            singleLine =  true
        )

    }
}
