/*
 * Renders the editable "Unit Info" section of a deed of sale inside a parent column. It shows a
 * two-column grid of text, dropdown and date fields, followed by one row per uploaded document.
 * Every field value lives in a MutableState owned by the caller, and this content only reads those
 * states and writes edits back through each field's change callback, all gated by the shared
 * editing flag. Document rows read their picked URI from the shared pickedFiles map by key, and a
 * re-upload first records that key in pendingPickKeyState and then launches the file picker.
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
import androidx.compose.runtime.getValue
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
 * Declared on ColumnScope so it can only be placed inside a Column. The states arrive as holders
 * rather than plain values because the callbacks must write back to them.
 */
@Composable
internal fun ColumnScope.UnitInfoFieldsContent(
    theme: PropertyColors,
    sale: DeedOfSale,

    // Unit Info State Holders
    ownerState: MutableState<String>,
    isEditingState: MutableState<Boolean>,
    categoryState: MutableState<String>,
    statusState: MutableState<String>,
    occupancyState: MutableState<String>,
    acceptanceDateState: MutableState<String>,
    unitNumberState: MutableState<String>,
    sizeState: MutableState<String>,
    remarksState: MutableState<String>,
    purchasingPriceState: MutableState<String>,
    turnOverDateState: MutableState<String>,
    filePicker: ManagedActivityResultLauncher<String, Uri?>,
    navigator: DestinationsNavigator,
    pickedFiles: SnapshotStateMap<String, Uri?>,
    pendingPickKeyState: MutableState<String?>
) {
    // Extract local values from State Holders
    val owner by ownerState
    // The by delegates read each state's value during composition, so a write through a holder
    // recomposes this content with the new value. The locals are read-only, which is why every
    // callback assigns to the holder instead.
    val isEditing by isEditingState
    val category by categoryState
    val status by statusState
    val occupancy by occupancyState
    val acceptanceDate by acceptanceDateState
    val unitNumber by unitNumberState
    val size by sizeState
    val remarks by remarksState
    val purchasingPrice by purchasingPriceState
    val turnOverDate by turnOverDateState
    // Gradient from White to theme.background
    Box(
        modifier = Modifier
            .background(
                brush = Brush.verticalGradient(
                    listOf(Color.White, theme.background)
                )
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Unit Info",
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )

            // Both inner columns use weight(1f), splitting the row width evenly between the left
            // and right groups of fields.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Left column
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Owner, category and unit number pass isBold = true, while the remaining
                    // fields use InfoField's default for that parameter.
                    InfoField("Owner", owner, isEditing, isBold = true) {
                        ownerState.value =
                            it
                    }
                    InfoField(
                        "Category",
                        category,
                        isEditing,
                        isBold = true
                    ) { categoryState.value = it }
                    // The status menu's open or closed state is remembered here rather than
                    // hoisted, so it survives recomposition but is not visible to the caller.
                    val statusExpanded = remember { mutableStateOf(false) }
                    // The toggle computes isEditing && !expanded. While editing, a closed menu
                    // opens and an open one closes, and outside edit mode it always resolves to
                    // false. Selecting an option stores it and closes the menu in the same
                    // callback.
                    DropdownField(
                        "Status",
                        status,
                        statusExpanded.value,
                        { statusExpanded.value = isEditing && !statusExpanded.value },
                        options = listOf("Active", "Inactive"),
                        onSelect = { statusState.value = it; statusExpanded.value = false }
                    )
                    InfoField(
                        "Occupancy",
                        occupancy,
                        isEditing
                    ) { occupancyState.value = it }
                    // Dates are kept as plain strings in the state, so whatever string the date
                    // field hands back is stored unchanged.
                    DateInfoField("Acceptance Date", acceptanceDate, isEditing) {
                        acceptanceDateState.value = it
                    }
                }

                // Right column
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    InfoField(
                        "Unit Number",
                        unitNumber,
                        isEditing,
                        isBold = true
                    ) { unitNumberState.value = it }
                    InfoField("Size", size, isEditing) {
                        sizeState.value =
                            it
                    }
                    InfoField("Remarks", remarks, isEditing) {
                        remarksState.value = it
                    }
                    InfoField(
                        "Purchasing Price",
                        purchasingPrice,
                        isEditing
                    ) { purchasingPriceState.value = it }
                    DateInfoField("Turn Over Date", turnOverDate, isEditing) {
                        turnOverDateState.value = it
                    }
                }
            }

            Text(
                "Uploaded Files",
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )

            // Each triple is the key, the displayed label and the current value from the sale. The
            // key is what ties a row to its entry in pickedFiles and to pendingPickKeyState, and
            // it is independent of the label shown.
            val files = listOf(
                Triple("title", "House Rules", sale.title),
                Triple("deed_of_sales", "Deed of Restriction", sale.deed_of_sales),
                Triple("contract", "Fit out Guidelines", sale.contract),

                )
            // Runs on every composition of this block, not only when the list contents change.
            Log.d("Files",files.toString())

            files.forEach { (key, label, value) ->
                FileRow(
                    label = label,
                    isEditing = isEditing,
                    value = value,
                    reUploadClick = {
                        // Capture the key and launch the file picker for any type
                        pendingPickKeyState.value = key
                        filePicker.launch("*/*")
                    },
                    navigator = navigator,
                    pickedUri = pickedFiles[key]
                )
            }
        }
    }
}
