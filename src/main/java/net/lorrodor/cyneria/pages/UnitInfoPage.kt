/*
 * Fetches one unit's deed of sale, copies its values into text holders, and draws them through
 * InfoField, DateInfoField and FileRow in a tablet or phone layout. The holders are the only
 * working copy: the layouts write edits into them, and saveUnitInfo reads them back together with
 * deed. One shared file picker serves every file row. pendingPickKey tells its callback which row
 * asked, and the result lands in pickedFiles under that key, where FileRow shows it and
 * saveUnitInfo receives it.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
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
import net.cyneria.cyneria.destinations.destinations.PdfImageViewerPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController

/**
 * Deed of sale of one unit: its unit info and uploaded files. Edit switches every field to edit
 * mode; Save sends the deed through saveUnitInfo and returns to view mode.
 */
@Composable
fun UnitInfoPage(
    type: String,
    propertyId: String,
    ownerUuid: String,
    unitUuid: String?,
    navigator: DestinationsNavigator,
    windowSize: WindowWidthSizeClass
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()

    // deed stays null until a fetch finds one, and the page shows "No Unit Info Found" for all of
    // that time, including while the request is in flight.
    val deed = remember { mutableStateOf<DeedOfSale?>(null) }
    // Every field is held as a String, numbers included, so OutlinedTextField can edit it
    // directly. An empty string stands for no value.
    val owner = remember { mutableStateOf("") }
    val isEditing = remember { mutableStateOf(false) }
    val category = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val occupancy = remember { mutableStateOf("") }
    val acceptanceDate = remember { mutableStateOf("") }
    val unitNumber = remember { mutableStateOf("") }
    val size = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    val purchasingPrice = remember { mutableStateOf("") }
    val turnOverDate = remember { mutableStateOf("") }
    // A snapshot state map, so writing an entry recomposes the FileRow that shows that key's
    // picked name.
    val pickedFiles = remember { mutableStateMapOf<String, Uri?>() }
    // The picker callback reads this to learn which row asked. While it is null, a picked Uri is
    // dropped.
    val pendingPickKey = remember { mutableStateOf<String?>(null) }

    // The picked file goes to the row whose re-upload button opened the picker.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        pendingPickKey.value?.let { pickedFiles[it] = uri }
    }

    // Keyed on the three ids, so opening a different property, owner or unit refetches.
    LaunchedEffect(propertyId, ownerUuid, unitUuid) {
        try {
            // Only the first deed in the response is used. An empty list sets deed to null and
            // leaves the holders as they were.
            val sale = RetrofitInstance.deedofsale(context)
                .getDeedOfSale(type, propertyId, ownerUuid, unitUuid).firstOrNull()
            deed.value = sale
            sale?.let {
                owner.value = it.owner.owner
                // orEmpty turns a missing classification, status, acceptance date, remarks or
                // turnover date into "", which InfoField shows as "-".
                category.value = it.classification.orEmpty()
                status.value = it.status.orEmpty()
                occupancy.value = it.unit.occupancy.toString()
                acceptanceDate.value = it.acceptance_at.orEmpty()
                unitNumber.value = it.unit.unit
                size.value = it.unit.size.toString()
                remarks.value = it.remarks.orEmpty()
                // A null price gives "", not "null", because ?.toString() yields null and orEmpty
                // replaces it. A price of 250000 gives "250000".
                purchasingPrice.value = it.price?.toString().orEmpty()
                turnOverDate.value = it.turnover_at.orEmpty()
            }
        } catch (e: Exception) {
            // A failed fetch is only logged. deed keeps its earlier value, which is null on first
            // load, and the user sees no error text.
            Log.e("UnitInfo", "Error fetching deed of sale", e)
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.popBackStack() },
                title = "Unit Info",
                onProfile = { navigator.navigate(ProfilePageDestination(propertyId)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Read into a local so the smart cast to non-null holds in the else branch.
            val sale = deed.value
            if (sale == null) {
                Text("No Unit Info Found", color = Color.Gray)
            } else {
                // Both layouts take the same holders, so a change of window size mid-edit keeps
                // what was typed.
                if (ResposiveController.isHorizontal(windowSize)) {
                    UnitInfoPageTabletViewContent(
                        theme, sale, owner, isEditing, category, status, occupancy, acceptanceDate, unitNumber,
                        size, remarks, purchasingPrice, turnOverDate, filePicker, navigator, pickedFiles, pendingPickKey
                    )
                } else {
                    UnitInfoFieldsContent(
                        theme, sale, owner, isEditing, category, status, occupancy, acceptanceDate, unitNumber,
                        size, remarks, purchasingPrice, turnOverDate, filePicker, navigator, pickedFiles, pendingPickKey
                    )
                }
                Button(
                    onClick = {
                        if (isEditing.value) {
                            // Runs in the page's coroutine scope. isEditing drops back to false
                            // only after saveUnitInfo returns.
                            scope.launch {
                                saveUnitInfo(
                                    pickedFiles, context, purchasingPrice, status, turnOverDate,
                                    acceptanceDate, remarks, size, occupancy, deed
                                )
                                isEditing.value = false
                            }
                        } else {
                            isEditing.value = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
                ) {
                    Text(if (isEditing.value) "Save" else "Edit")
                }
            }
        }
    }
}

/** Label over the value; while editing, an outlined field that hands each change to onValueChange. */
@Composable
fun InfoField(
    label: String,
    value: String,
    isEditing: Boolean,
    isBold: Boolean = false,
    onValueChange: (String) -> Unit
) {
    // The field is controlled: it shows value and reports each keystroke through onValueChange.
    // The text changes on screen only if the caller writes the new string back.
    if (isEditing) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text(label) },
            singleLine = true,
            colors = outlinedColors(SubdomainColors.getTheme(LocalContext.current).primary),
            modifier = Modifier.fillMaxWidth()
        )
    } else {
        Column {
            Text(label, color = Color.Gray, fontSize = 12.sp)
            // A blank value, including one of only whitespace, is shown as "-".
            Text(
                value.ifBlank { "-" },
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/** Like InfoField, but while editing a tap opens a date picker and hands on the date as yyyy-MM-dd. */
@Composable
fun DateInfoField(label: String, value: String, isEditing: Boolean, onValueChange: (String) -> Unit) {
    val context = LocalContext.current
    if (isEditing) {
        // The date cannot be typed. The picker's result goes through formatApiDate before
        // onValueChange, so from here the holder only receives formatted dates.
        OutlinedButton(
            onClick = { showDatePicker(context) { onValueChange(formatApiDate(it)) } },
            modifier = Modifier.fillMaxWidth()
        ) {
            // An empty value reads as "Select", so label "Due" gives "Due: Select".
            Text("$label: ${value.ifBlank { "Select" }}")
        }
    } else {
        // View mode reuses InfoField read-only. The empty handler is never called there, since
        // InfoField only wires it up while editing.
        InfoField(label, value, false) {}
    }
}

/** One uploaded file: View opens the stored file; while editing, Re-upload picks a new one. */
@Composable
fun FileRow(
    label: String,
    isEditing: Boolean,
    value: String?,
    reUploadClick: () -> Unit,
    navigator: DestinationsNavigator,
    pickedUri: Uri?
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // Prefers the picked file's last path segment, then the stored path after its last
            // '/', then a fixed message. For example, value "deeds/a/contract.pdf" with nothing
            // picked shows "contract.pdf".
            Text(
                pickedUri?.lastPathSegment ?: value?.substringAfterLast('/') ?: "No file uploaded",
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
        // While editing, Re-upload is offered even when no file is stored, and View is hidden.
        if (isEditing) {
            TextButton(onClick = reUploadClick) { Text("Re-upload") }
        } else if (!value.isNullOrBlank()) {
            // Builds BASE_DOMAIN + "/storage/" + the path with its leading slashes stripped, so
            // "/deeds/x.pdf" and "deeds/x.pdf" both open BASE_DOMAIN/storage/deeds/x.pdf.
            TextButton(onClick = {
                navigator.navigate(
                    PdfImageViewerPageDestination(RetrofitInstance.BASE_DOMAIN + "/storage/" + value.trimStart('/'), label)
                )
            }) { Text("View") }
        }
    }
}
