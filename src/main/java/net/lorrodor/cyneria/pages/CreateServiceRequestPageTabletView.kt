/*
 * Builds the tablet form for creating a service request on one property. Once the auth flag reads
 * true, a LaunchedEffect loads concern categories, subcategories and the property's units into
 * remembered snapshot lists and picks defaults. Each input keeps its own remembered state, which
 * composition reads and the widgets' lambdas write. Every composition then forces the maintenance
 * category, and that choice decides whether the subcategory picker shows. Date and time are chosen
 * in a popup and kept only as formatted text, and Submit checks three fields before handing the
 * state holders themselves to submitServiceRequest inside a coroutine.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import kotlinx.coroutines.launch

import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.ConcernCategory
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * DatePicker and rememberDatePickerState are marked experimental in Material3 and need this
 * opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateServiceRequestPageTabletView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    // The same context feeds the theme lookup, every Retrofit instance in the effect, and
    // submitServiceRequest.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // The flows are collected as State. Reading .value during composition recomposes on change,
    // while the effect and click lambdas read .value when they run, so they see the latest user
    // and flag.
    val user = authViewModel.user.collectAsState()
    // The flag is compared with == true below, so both null and false count as not signed in.
    val isAuthed = authViewModel.isAuthenticated.collectAsState()

    // These are snapshot lists, so clear and addAll in the effect make every dropdown that reads
    // them recompose. remember keeps them across recompositions only; leaving composition drops
    // them, and the effect fetches again on return.
    val concernCategoryOptions = remember { mutableStateListOf<ConcernCategory>() }
    val subCategoryOptions = remember { mutableStateListOf<Subcategory>() }
    // Fully qualified because a bare Unit would mean Kotlin's own Unit type.
    val unitsOption = remember { mutableStateListOf<net.lorrodor.cyneria.dataclasses.Unit>() }

    // Unit Dropdown; null until a unit is loaded or picked, and null blocks submission.
    val selectedUnit = remember { mutableStateOf<String?>(null) }
    // Open flag for the unit menu only; the subcategory menu uses subCategoryExpanded.
    val expanded = remember { mutableStateOf(false) }

    // Dropdown Category
    val selectedCategory = remember { mutableStateOf("") }
    // 0 stands for "no category" until one is found; the same holds for the subcategory id.
    val concernCategoryId = remember { mutableStateOf(0) }

    val selectedSubCategory = remember { mutableStateOf("") }
    val subCategoryId = remember { mutableStateOf(0) }

    val subCategoryExpanded = remember { mutableStateOf(false) }

    val shortDescription = remember { mutableStateOf("") }
    val concernDetails = remember { mutableStateOf("") }
    val mobileNumber = remember { mutableStateOf("") }
    // Holds the text built by the popup's Confirm button. An empty string means nothing was
    // confirmed, and it is sent as it is on submit.
    val dateAvailabilityState = remember { mutableStateOf("") }

    // Null means no image is attached; the attach button then shows its prompt instead of a path
    // segment.
    val concernImageUri = remember { mutableStateOf<Uri?>(null) }
    // Coroutines launched here are tied to this composition; only the submit button uses it.
    val scope = rememberCoroutineScope()
    // The result replaces the stored Uri directly, so cancelling the picker (a null result) clears
    // an image chosen earlier.
    val concernImageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            concernImageUri.value = uri
        }

    // Starts as "Submit". The button's enabled check compares against the exact string
    // "Submitting", so any other label leaves the button clickable.
    val submitBtnText = remember { mutableStateOf("Submit") }
    val isUrgent = remember { mutableStateOf(false) }

    // Keyed on the auth flag only, so it reruns when that flips; if the user is still null at that
    // moment nothing loads until the flag changes again.
    LaunchedEffect(isAuthed.value) {
        if (isAuthed.value == true && user.value != null) {
            // Units are requested as "owner" only when role_id is exactly the string "7"; any
            // other role, or none, asks for tenant units.
            val unitType = if (user.value?.role_id == "7") "owner" else "tenant"
            // All three fetches share one try, so a failure in an earlier request skips the later
            // ones, and lists not yet cleared keep their previous contents.
            try {
                // A suspend call run in the effect's coroutine. Any exception it throws lands in
                // the catch below, and the call is cancelled if the auth flag changes before it
                // returns.
                val response = RetrofitInstance.concernCategory(context).getConcernCategory()

                // Cleared only after the response arrives, so a rerun replaces the options rather
                // than appending to them.
                concernCategoryOptions.clear()
                concernCategoryOptions.addAll(response)

                // Any category chosen here is overwritten during composition by the maintenance
                // lookup below.
                if(concernCategoryOptions.isNotEmpty()) {
                    // The name and the id come from the same element, so they agree; for example,
                    // a first option with id 3 sets id 3 and that option's category name.
                    selectedCategory.value = concernCategoryOptions[0].category
                    concernCategoryId.value = concernCategoryOptions[0].id
                }

                // Sub Category
                val subcategoryResponse = RetrofitInstance.subcategory(context).getSubCategory()
                // Same replace-after-response pattern as the categories, so the old subcategories
                // stay visible until this response arrives.
                subCategoryOptions.clear()
                subCategoryOptions.addAll(subcategoryResponse)

                if(subCategoryOptions.isNotEmpty()) {
                    // Preselects the first subcategory, so a user who never opens the picker
                    // submits its id. An empty list leaves the name "" and the id 0.
                    selectedSubCategory.value = subCategoryOptions[0].subcategory
                    subCategoryId.value = subCategoryOptions[0].id
                }

                // The query uses the role-based unitType and propertyUuid. propertyUuid is not a
                // key of the effect, so a change to it alone does not fetch again.
                val unitsResponse = RetrofitInstance.units(context).getUnits(unitType, propertyUuid)
                unitsOption.clear()
                unitsOption.addAll(unitsResponse)

                // Preselects the uuid of the first unit with a non-blank name, matching the blank
                // filter on the unit dropdown; it becomes null when no unit has a name, and null
                // blocks submission.
                selectedUnit.value = unitsOption
                    .find { it.unit.isNotBlank() }
                    ?.unit_uuid
            } catch (e: Exception) {
                // Only the message is logged, or an empty string when it is null. No error is
                // shown, and the form keeps whatever loaded before the failure.
                Log.e("fetch_error", e.message ?: "")
            }
        }
    }

    // Back pushes the service request destination rather than popping this one, passing an empty
    // owner uuid when the user or its owner uuid is null.
    Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    nav.navigate(
                        ServiceRequestPageDestination(
                            propertyUuid,
                            user.value?.owner_uuid ?: ""
                        )
                    )
                },
                title = "Request a Service",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {

            Spacer(modifier = Modifier.height(16.dp))

            // 1. Date Picker
            var showDatePicker by remember { mutableStateOf(false) }
            // Remembered outside the popup, so the picked date stays selected when the popup is
            // closed and opened again.
            val datePickerState = rememberDatePickerState()

            // 2. Time Picker
            val selectedHour = remember { mutableStateOf("12") }
            val selectedMinute = remember { mutableStateOf("00") }

            // Zero-padded so every entry is two digits, e.g. 9 becomes "09", keeping the saved
            // time in HH:mm form.
            val hours = (0..23).map { it.toString().padStart(2, '0') }
            // Sixty entries from "00" to "59"; the hours list above has 24, from "00" to "23".
            val minutes = (0..59).map { it.toString().padStart(2, '0') }

            // Once a date is confirmed, the button shows the saved text instead of the prompt, and
            // the text turns from gray to the theme color.
            val dateButtonText = if (dateAvailabilityState.value.isNotBlank()) {
                dateAvailabilityState.value
            } else {
                "Select Date and Time Availability"
            }

            Text(
                text = "Note: No scheduling on weekends (Saturday & Sunday).",
                color = Color.Red
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Only sets the flag; the popup below appears on the next recomposition.
            OutlinedButton(
                onClick = { showDatePicker = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = theme.primary
                ),
                border = BorderStroke(1.dp, Color.LightGray),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(
                    text = dateButtonText,
                    color = if (dateAvailabilityState.value.isNotBlank()) theme.primary else Color.Gray
                )
            }

            // The popup is in composition only while this flag is true. Dismissing it by tapping
            // outside clears the flag without saving anything.
            if (showDatePicker) {
                Popup(
                    alignment = Alignment.Center,
                    onDismissRequest = { showDatePicker = false }
                ) {
                    // Remembered inside the popup content, so both menus start closed each time
                    // the popup opens.
                    var hourExpanded by remember { mutableStateOf(false) }
                    var minuteExpanded by remember { mutableStateOf(false) }
                    Column(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(10.dp))
                            .padding(16.dp)
                    ) {
                        // The picker writes its selection into datePickerState, which the Confirm
                        // button reads; nothing is stored until Confirm is pressed.
                        DatePicker(state = datePickerState)

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(modifier = Modifier.weight(1f)) {
                                // Tapping the field toggles its menu, and choosing a value stores
                                // it and closes the menu. The minute field below works the same
                                // way.
                                DropdownField(
                                    label = "Hour",
                                    value = selectedHour.value,
                                    expanded = hourExpanded,
                                    onExpandedChange = { hourExpanded = !hourExpanded },
                                    options = hours,
                                    onSelect = { hourValue: String ->
                                        selectedHour.value = hourValue
                                        hourExpanded = false
                                    },
                                    primaryColor = theme.primary
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            Box(modifier = Modifier.weight(1f)) {
                                DropdownField(
                                    label = "Minute",
                                    value = selectedMinute.value,
                                    expanded = minuteExpanded,
                                    onExpandedChange = { minuteExpanded = !minuteExpanded },
                                    options = minutes,
                                    onSelect = { minuteValue: String ->
                                        selectedMinute.value = minuteValue
                                        minuteExpanded = false
                                    },
                                    primaryColor = theme.primary
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // When no day has been picked, selectedDateMillis is null, so the popup
                        // closes and the stored availability text stays as it was.
                        Button(
                            onClick = {
                                val millis = datePickerState.selectedDateMillis
                                if (millis != null) {
                                    // The picker reports the selected day as UTC midnight
                                    val formatter = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                                    // Formatting in the device zone instead would shift the day:
                                    // midnight UTC read in a UTC-5 zone falls on the previous
                                    // evening and would print the day before the one picked.
                                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                                    val date = formatter.format(Date(millis))
                                    // Stored as display text only, e.g. hour "09" and minute "30"
                                    // give the formatted day followed by " 09:30"; the month
                                    // abbreviation follows the device locale.
                                    dateAvailabilityState.value =
                                        "$date ${selectedHour.value}:${selectedMinute.value}"
                                }
                                showDatePicker = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.primary,
                                contentColor = Color.White
                            )
                        ) {
                            Text("Confirm")
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Shows "Select Unit" when the stored uuid is null or matches no unit; picking maps
            // the name back to the first unit with that name, so units sharing a name resolve to
            // the first one's uuid.
            DropdownField(
                label = "Select a Unit",
                value = unitsOption.find { it.unit_uuid == selectedUnit.value }
                    ?.unit ?: "Select Unit",
                expanded = expanded.value,
                onExpandedChange = { expanded.value = !expanded.value },
                options = unitsOption.map{ it.unit }.filter { it.isNotBlank() },
                onSelect = { unitValue ->
                    selectedUnit.value = unitsOption.find { it.unit == unitValue }?.unit_uuid
                    expanded.value = false
                },
                primaryColor = theme.primary
            )

            // Always preselect the maintenance category
            val category = concernCategoryOptions.find {
                // Case-insensitive whole-string match, so "MAINTENANCE" matches but "Building
                // Maintenance" does not; the first match wins.
                it.category.equals("maintenance", ignoreCase = true)
            }

            // Without such a category the name falls back to "Maintenance" and the id to 0, so the
            // subcategory picker can still show.
            val defaultCategoryName = category?.category ?: "Maintenance"
            // These writes run on every recomposition. mutableStateOf uses structural equality by
            // default, so writing an equal value again does not invalidate readers, which keeps
            // this from looping.
            selectedCategory.value = defaultCategoryName
            concernCategoryId.value = category?.id ?: 0

            // Recomputed only when the category name changes; "contains" means a name such as
            // "Building Maintenance" also counts, and with the override above this is always true,
            // so the subcategory list shows whenever it is non-empty.
            val isMaintenance = remember(selectedCategory.value) {
                // lowercase() uses the root locale, so the check does not vary with the device
                // language.
                selectedCategory.value.lowercase().contains("maintenance")
            }

            // Until the subcategory response arrives the list is empty and the picker stays
            // hidden.
            if (isMaintenance && subCategoryOptions.isNotEmpty()) {
                Spacer(modifier = Modifier.height(16.dp))

                // Picking maps the name to the first subcategory with that name, and to id 0 if
                // none matches.
                DropdownField(
                    label = "Services Category",
                    value = selectedSubCategory.value,
                    expanded = subCategoryExpanded.value,
                    onExpandedChange = { subCategoryExpanded.value = !subCategoryExpanded.value },
                    options = subCategoryOptions.map{ it.subcategory },
                    onSelect = { subValue: String ->
                        selectedSubCategory.value = subValue
                        subCategoryId.value = subCategoryOptions.find { it.subcategory == subValue }?.id ?: 0
                        subCategoryExpanded.value = false
                    },
                    primaryColor = theme.primary
                )
            }

            // Short Description Input
            OutlinedTextField(
                value = shortDescription.value,
                onValueChange = { shortDescription.value = it },
                label = {
                    Text(
                        text = "Short Description",
                        fontWeight = FontWeight.Bold,
                        color = theme.primary
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                colors = outlinedColors(theme.primary)
            )

            // Concern Details Input
            OutlinedTextField(
                value = concernDetails.value,
                onValueChange = { concernDetails.value = it },
                label = {
                    Text(
                        text = "Concern Details",
                        fontWeight = FontWeight.Bold,
                        color = theme.primary
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp),
                maxLines = 5,
                shape = RoundedCornerShape(10.dp),
                textStyle = TextStyle(color = Color.Black),
                colors = outlinedColors(theme.primary)
            )

            // The number keyboard is only a hint to the input method; onValueChange stores
            // whatever text arrives, unchanged.
            OutlinedTextField(
                value = mobileNumber.value,
                onValueChange = { mobileNumber.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp),
                textStyle = TextStyle(color = Color.Black),
                label = {
                    Text(
                        text = "Mobile Number",
                        fontWeight = FontWeight.Bold,
                        color = theme.primary
                    )
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                maxLines = 1,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )

            Spacer(modifier = Modifier.height(10.dp))

            OutlinedButton(
                onClick = { concernImageLauncher.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors =    ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                ),
                border = BorderStroke(2.dp, theme.primary, )
            ) {
                // Shows the last path segment of the chosen Uri, which for a content Uri may be an
                // id rather than a file name. It falls back to the prompt when the Uri or its
                // segment is null.
                Text(
                    text = concernImageUri.value?.lastPathSegment ?: "Attach Image",
                    color = theme.primary
                )
            }
            Spacer(modifier = Modifier.height(20.dp))

            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox writes isUrgent directly, and that holder is passed as it is to
                // submitServiceRequest.
                Checkbox(
                    checked = isUrgent.value,
                    onCheckedChange = { isUrgent.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = theme.primary
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "Mark this request as urgent",
                    color = Color.Black
                )
            }
            // Submit button
            Button(
                onClick = {
                    if(
                        selectedUnit.value != null &&
                        shortDescription.value.isNotBlank() &&
                        concernDetails.value.isNotBlank()
                    ) {
                        // Only the unit, short description and details are checked here; date,
                        // mobile number and image may be empty. The coroutine belongs to this
                        // composition and is cancelled if the screen leaves it.
                        scope.launch {
                            // Reached only when all three checks pass; otherwise the click does
                            // nothing and no message is shown. It receives the state holders
                            // rather than their values, so it reads them when it runs and can
                            // write to them, such as submitBtnText. combinedDateTime is the
                            // display text and may be empty.
                            submitServiceRequest(
                                combinedDateTime = dateAvailabilityState.value,
                                context = context,
                                propertyUuid = propertyUuid,
                                nav = nav,
                                submitBtnText = submitBtnText,
                                user = user,
                                concernImageUri = concernImageUri,
                                isUrgent = isUrgent,
                                concernCategoryId = concernCategoryId,
                                subCategoryId = subCategoryId,
                                selectedUnit = selectedUnit,
                                shortDescription = shortDescription,
                                concernDetails = concernDetails,
                                mobileNumber = mobileNumber,
                            )
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                enabled = submitBtnText.value != "Submitting",
                shape = RoundedCornerShape(100.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.primary,
                    contentColor = Color.White
                )

            ) {
                // The label doubles as the busy flag: the button stays disabled while it reads
                // exactly "Submitting".
                Text(
                    text = submitBtnText.value,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
