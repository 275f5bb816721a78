/*
 * Renders the tablet layout of one unit's details: a gradient panel with a "Unit Info" heading,
 * two equal-width columns of fields, then an "Uploaded Files" heading and three file rows. Every
 * field reads from, and writes into, a MutableState handed in by the caller, so edits land in the
 * caller's state, and the caller's isEditing flag switches all fields between viewing and editing
 * at once. A file row's re-upload sets pendingPickKey and then launches filePicker. pickedFiles is
 * never written here; rows only read it back by key.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content.
 */
@Composable
internal fun ColumnScope.UnitInfoPageTabletViewContent(
    theme: PropertyColors,
    sale: DeedOfSale,
    owner: MutableState<String>,
    isEditing: MutableState<Boolean>,
    category: MutableState<String>,
    status: MutableState<String>,
    occupancy: MutableState<String>,
    acceptanceDate: MutableState<String>,
    unitNumber: MutableState<String>,
    size: MutableState<String>,
    remarks: MutableState<String>,
    purchasingPrice: MutableState<String>,
    turnOverDate: MutableState<String>,
    filePicker: ManagedActivityResultLauncher<String, Uri?>,
    navigator: DestinationsNavigator,
    pickedFiles: SnapshotStateMap<String, Uri?>,
    pendingPickKey: MutableState<String?>
) {
    // background comes before padding in the chain, so the white-to-theme gradient also fills the
    // 16dp padding around the content.
    Box(
        modifier = Modifier
            .background(brush = Brush.verticalGradient(listOf(Color.White, theme.background)))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = "Unit Info", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            // Both inner columns use weight(1f) and split the row's width evenly after the 16dp
            // gap. For example, an 800dp row gives each column 392dp.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.weight(1f)) {
                    // Owner, Category and Unit Number pass isBold = true; the other InfoFields
                    // keep InfoField's default.
                    InfoField(label = "Owner", value = owner.value, onValueChange = { owner.value = it }, isEditing = isEditing.value, isBold = true)
                    InfoField(label = "Category", value = category.value, onValueChange = { category.value = it }, isEditing = isEditing.value, isBold = true)
                    // Kept with remember, so the open flag survives recomposition. It is local to
                    // this composable and is not shared with the caller.
                    val statusExpanded = remember { mutableStateOf(false) }
                    // The toggle ignores the value DropdownField reports and flips its own flag,
                    // but only while editing. Editing and closed gives true; editing and open
                    // gives false; not editing always gives false. Choosing an option writes
                    // status and closes the menu.
                    DropdownField(label = "Status", value = status.value, expanded = statusExpanded.value, onExpandedChange = { statusExpanded.value = isEditing.value && !statusExpanded.value }, options = listOf("Active", "Inactive"), onSelect = { status.value = it; statusExpanded.value = false })
                    InfoField(label = "Occupancy", value = occupancy.value, onValueChange = { occupancy.value = it }, isEditing = isEditing.value)
                    // Dates are held as plain strings, and no format is checked at this level.
                    DateInfoField(label = "Acceptance Date", value = acceptanceDate.value, onValueChange = { acceptanceDate.value = it }, isEditing = isEditing.value)
                }
                // Mirrors the left column's order: text fields first, then a date field last.
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.weight(1f)) {
                    InfoField(label = "Unit Number", value = unitNumber.value, onValueChange = { unitNumber.value = it }, isEditing = isEditing.value, isBold = true)
                    InfoField(label = "Size", value = size.value, onValueChange = { size.value = it }, isEditing = isEditing.value)
                    InfoField(label = "Remarks", value = remarks.value, onValueChange = { remarks.value = it }, isEditing = isEditing.value)
                    InfoField(label = "Purchasing Price", value = purchasingPrice.value, onValueChange = { purchasingPrice.value = it }, isEditing = isEditing.value)
                    DateInfoField(label = "Turn Over Date", value = turnOverDate.value, onValueChange = { turnOverDate.value = it }, isEditing = isEditing.value)
                }
            }
            Text(text = "Uploaded Files", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            // Each Triple holds a key, a label and the current value from sale. Labels are
            // independent of keys (key "title" shows as "House Rules"), so a label can be renamed
            // without touching the key link.
            val filesList = listOf(
                Triple("title", "House Rules", sale.title),
                Triple("deed_of_sales", "Deed of Restriction", sale.deed_of_sales),
                Triple("contract", "Fit out Guidelines", sale.contract)
            )
            // This sits in the composable body, so it logs the list, sale values included, under
            // tag "Files" on every recomposition.
            Log.d("Files", filesList.toString())
            // The key ties a row to its picked file: reUploadClick stores it in pendingPickKey, and
            // pickedFiles is read by the same key. Renaming a key on only one side would stop a
            // row from showing its picked file.
            for ((key, label, currentVal) in filesList) {
                // pickedUri is null when the map has no entry for the key, or when the entry is a
                // null Uri.
                FileRow(
                    label = label,
                    isEditing = isEditing.value,
                    value = currentVal,
                    // Remember which slot the picked file belongs to before opening the picker
                    reUploadClick = { pendingPickKey.value = key; filePicker.launch("*/*") },
                    navigator = navigator,
                    pickedUri = pickedFiles[key],
                )
            }
        }
    }
}
