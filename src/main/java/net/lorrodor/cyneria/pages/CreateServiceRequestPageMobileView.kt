/*
 * Builds the screen where a signed-in user files a service request for one property. Once
 * authentication is confirmed and a user is loaded, an effect fetches concern categories,
 * subcategories and the user's units, fills the option lists and picks default choices. The form
 * then reads and writes that shared remembered state: availability date and time, unit,
 * subcategory, texts, phone, image and urgency. Submit checks the required fields, passes a
 * snapshot of the state to sendServiceRequest in a coroutine, and returns to the request list on
 * success. Back and profile navigation in the top bar use the same property id.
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
import androidx.compose.material3.DatePicker
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
 * The opt-in covers the experimental Material 3 APIs used in the body, such as DatePicker and
 * rememberDatePickerState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateServiceRequestPageMobileView(authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String){
    // The same context is used to resolve the theme, to build each Retrofit service in the effect
    // and to call sendServiceRequest on submit.
    val context = LocalContext.current
    // theme.primary tints the buttons, field labels, outlines, dropdowns and checkbox below.
    val theme = SubdomainColors.getTheme(context)

    // Collected as state, so a change in the user recomposes the screen. It is read by the fetch
    // effect, the back action and the submit coroutine.
    val user by authViewModel.user.collectAsState()
    // The effect below compares this with == true, so any value other than true skips the fetch.
    val isAuthed by authViewModel.isAuthenticated.collectAsState()

    // Snapshot lists, so replacing their contents in the effect recomposes the dropdowns.
    val concernCategoryOptions = remember { mutableStateListOf<ConcernCategory>() }
    // Filled from the subcategory request and read by the Services Category dropdown and its id
    // lookup.
    val subCategoryOptions = remember { mutableStateListOf<Subcategory>() }
    // Written with its full package name because a bare Unit would resolve to Kotlin's own Unit
    // type.
    val unitsOption = remember { mutableStateListOf<net.lorrodor.cyneria.dataclasses.Unit>() }
    // Starts as null, so the submit check blocks sending until a unit is loaded or picked.
    var selectedUnit by remember { mutableStateOf<String?>(null) }
    // Open state of the unit dropdown. Each tap on the field flips it, and picking an option
    // closes it.
    var expandedUnit by remember { mutableStateOf(false) }
    var selectedCategory by remember { mutableStateOf("") }
    // Stays 0 until categories load. It is reassigned on every recomposition further down, and
    // that value is what submit sends.
    var concernCategoryId by remember { mutableStateOf(0) }
    var selectedSubCategory by remember { mutableStateOf("") }
    // Stays 0 if subcategories never load or a picked name matches no entry. Submit sends it as it
    // stands.
    var subCategoryId by remember { mutableStateOf(0) }
    var expandedSubCategory by remember { mutableStateOf(false) }
    var shortDescription by remember { mutableStateOf("") }
    var concernDetails by remember { mutableStateOf("") }
    // Free text sent as typed. Submit does not require it, so it can go out empty.
    var mobileNumber by remember { mutableStateOf("") }
    // Kept as a MutableState object and read through .value. An empty string means no availability
    // was chosen, and submit then sends the empty string.
    val dateAvailabilityState = remember { mutableStateOf("") }
    // Null means no image, and submit passes it to sendServiceRequest as it is.
    var concernImageUri by remember { mutableStateOf<Uri?>(null) }
    // The scope is tied to this composition, so a submit coroutine still running is cancelled when
    // the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The picker returns null when cancelled, which clears any image chosen earlier.
    val concernImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        concernImageUri = uri
    }
    var submitBtnText by remember { mutableStateOf("Submit") }
    // Bound to the checkbox and sent as the urgency flag on submit.
    var isUrgent by remember { mutableStateOf(false) }

    // Keyed on isAuthed, so the fetch runs once on entry and again each time the auth flag
    // changes. user is read when the effect starts; if it is still null then, nothing loads until
    // isAuthed changes again.
    LaunchedEffect(isAuthed) {
        if(isAuthed == true && user != null){
            // role_id "7" maps to "owner"; any other value, including a null user role, maps to
            // "tenant".
            val role_type = if (user?.role_id == "7") "owner" else "tenant"
            // The three requests run one after another in a single try. A failure in an earlier
            // call skips the later ones, so the later lists stay as they were.
            try {
                val concernResponse = RetrofitInstance.concernCategory(context).getConcernCategory()
                // Clear before adding so a rerun of the effect replaces the options instead of
                // duplicating them.
                concernCategoryOptions.clear()
                concernCategoryOptions.addAll(concernResponse)
                // Only the first entry is picked here. The maintenance lookup further down
                // replaces both values on the next recomposition, so this default does not reach
                // submit.
                if (concernResponse.isNotEmpty()) {
                    selectedCategory = concernResponse[0].category
                    concernCategoryId = concernResponse[0].id
                }

                // This call takes no role or property, so every user gets the same subcategory
                // list.
                val subcatResponse = RetrofitInstance.subcategory(context).getSubCategory()
                subCategoryOptions.clear()
                subCategoryOptions.addAll(subcatResponse)
                // Preselecting the first subcategory means a submit without opening the dropdown
                // still sends a real id instead of 0.
                if (subcatResponse.isNotEmpty()) {
                    selectedSubCategory = subcatResponse[0].subcategory
                    subCategoryId = subcatResponse[0].id
                }

                // The role decides which units come back. For example, role_id "7" requests
                // getUnits("owner", propertyUuid), and any other role requests getUnits("tenant",
                // propertyUuid).
                val unitsResponse = RetrofitInstance.units(context).getUnits(role_type, propertyUuid)
                unitsOption.clear()
                unitsOption.addAll(unitsResponse)
                // Defaults to the first unit with a non-blank name, matching the names the
                // dropdown shows. If there is none, this is null and the submit check blocks
                // sending.
                selectedUnit = unitsResponse.firstOrNull { it.unit.isNotBlank() }?.unit_uuid
            } catch (e: Exception) {
                // A null exception message is logged as an empty string.
                Log.e("fetch_error", e.message ?: "")
            }
        }

    }

    // Back returns to the request list. An empty owner id is passed when the user has not loaded
    // yet.
    Scaffold(
        topBar = {
            TopBar(
                onBack = {nav.navigate(ServiceRequestPageDestination(propertyUuid, user?.owner_uuid ?: ""))},
                title = "Request a Service",
                onProfile = {nav.navigate(ProfilePageDestination(propertyUuid))}
            )
        },
        containerColor = Color.White
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(16.dp))

            // -------------------- Date and Time Picker --------------------
            var showDatePicker by remember { mutableStateOf(false) }
            // Declared outside the popup, so a day the user picked survives closing and reopening
            // it. selectedDateMillis stays null until a day is tapped.
            val datePickerState = rememberDatePickerState()

            // Hour and minute options for the availability time
            var selectedHour by remember { mutableStateOf("12") }
            // The time stays at 12:00 unless the popup's menus change it. OK appends it to the
            // date as "yyyy-MM-dd HH:mm" with zero-padded parts.
            var selectedMinute by remember { mutableStateOf("00") }
            // Two-digit labels, for example 9 becomes "09". Both lists stay in step with the
            // default "12" and "00" values above.
            val hours = (0..23).map { it.toString().padStart(2, '0') }
            val minutes = (0..59).map { it.toString().padStart(2, '0') }

            // Once OK has been pressed, the button shows the stored "yyyy-MM-dd HH:mm" string.
            // Before that, it shows the prompt.
            val dateAvailabilityDisplayedText =
                if (dateAvailabilityState.value.isNotBlank())
                    dateAvailabilityState.value
                else
                    "Select Date and Time Availability"

            Text("Note: No scheduling on weekends (Saturday & Sunday).", color = Color.Red)
            Spacer(Modifier.height(10.dp))

            // Opens the popup only. The stored availability changes only through the popup's OK
            // button.
            OutlinedButton(
                onClick = { showDatePicker = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, Color.LightGray),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = theme.primary
                ),
                contentPadding = PaddingValues(16.dp, 12.dp)
            ) {
                Text(text = dateAvailabilityDisplayedText)
            }

            // Popup date picker
            if (showDatePicker) {
                // Dismissing the popup only hides it, and the stored availability string stays as
                // it was.
                Popup(
                    alignment = Alignment.Center,
                    onDismissRequest = { showDatePicker = false }
                ) {
                    // These flags are remembered inside the popup content, so both menus start
                    // closed each time the popup opens.
                    var hourExpanded by remember { mutableStateOf(false) }
                    var minuteExpanded by remember { mutableStateOf(false) }
                    Column(modifier = Modifier.background(Color.White, RoundedCornerShape(10.dp)).padding(16.dp)) {
                        // Hour and minute live outside the popup like the date state, so earlier
                        // choices show again when it reopens.
                        DatePicker(state = datePickerState)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Equal weights give the hour and minute menus half of the row each.
                            Box(modifier = Modifier.weight(1f)) {
                                DropdownField(
                                    label = "Hour",
                                    value = selectedHour,
                                    expanded = hourExpanded,
                                    onExpandedChange = { hourExpanded = !hourExpanded },
                                    options = hours,
                                    onSelect = { selectedHour = it; hourExpanded = false },
                                    primaryColor = theme.primary
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            Box(modifier = Modifier.weight(1f)) {
                                DropdownField(
                                    label = "Minute",
                                    value = selectedMinute,
                                    expanded = minuteExpanded,
                                    onExpandedChange = { minuteExpanded = !minuteExpanded },
                                    options = minutes,
                                    onSelect = { selectedMinute = it; minuteExpanded = false },
                                    primaryColor = theme.primary
                                )
                            }
                        }
                        Row( modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Cancel only hides the popup. The picked day, hour and minute stay in
                            // their state but are not copied into the stored availability.
                            TextButton(
                                onClick = { showDatePicker = false },
                                colors = ButtonDefaults.textButtonColors(contentColor = theme.primary)
                            ) { Text("Cancel") }

                            // With no day picked, the current time is used, so OK alone stores today's
                            // date in the device's time zone. A picked day is UTC midnight, so it is
                            // formatted in UTC. Both use the device's locale.
                            TextButton(

                                onClick = {
                                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                    if (datePickerState.selectedDateMillis != null) formatter.timeZone = TimeZone.getTimeZone("UTC")
                                    val pickedDate = formatter.format(Date(datePickerState.selectedDateMillis ?: System.currentTimeMillis()))
                                    dateAvailabilityState.value = "$pickedDate $selectedHour:$selectedMinute"
                                    showDatePicker = false
                                },
                                colors = ButtonDefaults.textButtonColors(contentColor = theme.primary)
                            ) { Text("OK") }
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))

            // -------------------- Unit Selector --------------------
            val unit = unitsOption.find { it.unit_uuid == selectedUnit }
            // Shows the placeholder while selectedUnit is null or matches no loaded unit, such as
            // before units load.
            val unitDisplayedText = unit?.unit ?: "Select Unit"
            // Units with blank names are left out of the menu. Because of that, such a unit can
            // never be chosen, and it is also skipped as the default by the effect.
            val options = unitsOption
                .map { it.unit }
                .filter { it.isNotBlank() }

            // Options carry names only, so a selection is mapped back by name. If names repeat,
            // the first unit with that name wins.
            DropdownField(
                label = "Select a Unit",
                value = unitDisplayedText,
                expanded = expandedUnit,
                onExpandedChange = { expandedUnit = !expandedUnit },
                options = options,
                onSelect = { value ->
                    val selectedUnitItem = unitsOption.find { it.unit == value }
                    selectedUnit = selectedUnitItem?.unit_uuid
                    expandedUnit = false
                },
                primaryColor = theme.primary
            )

            // -------------------- Category (defaults to maintenance) --------------------
            val category = concernCategoryOptions.find { it.category.equals("maintenance", true) }
            // This runs on every recomposition, so it overrides the first category chosen when the
            // data loaded. It picks the entry whose name equals "maintenance" in any case. If no
            // entry matches, the label falls back to "Maintenance" and the id sent on submit is 0.
            selectedCategory = category?.category ?: "Maintenance"
            concernCategoryId = category?.id ?: 0

            // The assignment above always leaves a case-insensitive "maintenance" here. So in
            // practice the subcategory dropdown depends only on whether subcategories have loaded.
            val isMaintenance = remember(selectedCategory) { selectedCategory.lowercase().contains("maintenance") }

            // -------------------- Services Category (Subcategory) --------------------
            if (isMaintenance && subCategoryOptions.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                // An unmatched name leaves subCategoryId at 0. Duplicate names resolve to the
                // first match.
                DropdownField(
                    label = "Services Category",
                    value = selectedSubCategory,
                    expanded = expandedSubCategory,
                    onExpandedChange = { expandedSubCategory = !expandedSubCategory },
                    options = subCategoryOptions.map { it.subcategory },
                    onSelect = { value ->
                        selectedSubCategory = value
                        subCategoryId = subCategoryOptions.find { it.subcategory == value }?.id ?: 0
                        expandedSubCategory = false
                    },
                    primaryColor = theme.primary
                )
            }

            // -------------------- Short Description --------------------
            OutlinedTextField(
                value = shortDescription,
                onValueChange = { shortDescription = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Short Description", color = theme.primary) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)

            )

            // Required by the submit check. It is at least 100dp tall and shows up to five lines.
            OutlinedTextField(
                value = concernDetails,
                onValueChange = { concernDetails = it },
                modifier =  Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Concern Details", color = theme.primary) },
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary),
                maxLines = 5
            )

            // The number keyboard only sets the keyboard type. The typed text is stored as it is.
            OutlinedTextField(
                value = mobileNumber,
                onValueChange = { mobileNumber = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Mobile Number", color = theme.primary) },
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                maxLines = 1
            )

            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = { concernImageLauncher.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(2.dp, theme.primary),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary)

            ) {
                Text("Upload Image")
            }

            // The two spacers together add 36dp between the image button and the urgency row.
            Spacer(modifier = Modifier.height(20.dp))
            Spacer(modifier = Modifier.height(16.dp))

            // Mark as Urgent Checkbox
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Ticking and unticking only flips isUrgent, which submit reads when it runs.
                Checkbox(
                    checked = isUrgent,
                    onCheckedChange = { isUrgent = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = theme.primary,

                        )
                )
                Spacer(Modifier.width(8.dp))
                Text("Mark this request as urgent", color = Color.Black)
            }

            // Submit Button
            Button(
                onClick = {
                    if (selectedUnit != null && shortDescription.isNotBlank() && concernDetails.isNotBlank()) {
                        // The label doubles as the busy flag. The button's enabled check compares
                        // it to "Submitting", so both strings must stay in step to block double
                        // submits.
                        coroutineScope.launch {
                            submitBtnText = "Submitting"
                            try {
                                // The state is read when the coroutine runs. orEmpty turns the
                                // checked non-null unit id into a String. For example, with no
                                // subcategories loaded, subCategoryId goes out as 0, and with no
                                // date chosen, availability goes out as "".
                                val response = sendServiceRequest(
                                    context, user, propertyUuid, selectedUnit.orEmpty(), concernCategoryId,
                                    subCategoryId, shortDescription, concernDetails, mobileNumber, isUrgent,
                                    dateAvailabilityState.value, concernImageUri
                                )
                                // A null response or a null success flag counts as failure, and
                                // the user stays on the form.
                                if (response?.success?:false){
                                    // Returns to the request list with the same arguments as the
                                    // top bar's back action, including an empty owner id if the
                                    // user is null.
                                    nav.navigate(ServiceRequestPageDestination(propertyUuid, user?.owner_uuid ?: ""))
                                }

                            }catch (e: Exception){
                                // Any thrown exception is only logged. The user stays on the form
                                // with the entered values kept, and the line below re-enables the
                                // button.
                                Log.e("submit_error", e.message ?: "")
                            }
                            // This runs after success, failure or exception, re-enabling the
                            // button. On success it runs after navigate has been called.
                            submitBtnText = "Submit"
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                shape = RoundedCornerShape(100.dp),
                enabled = submitBtnText != "Submitting",
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
            ) {
                // Shows "Submit" normally and "Submitting" while a request is in flight, which
                // also disables the button.
                Text(submitBtnText)
            }
        }
    }
}
