/*
 * Builds the screen for creating a gate pass. It picks a mobile or tablet layout from the window
 * width, loads the property's units for the signed-in user's role, collects the form fields and a
 * list of particulars, and posts a CreateGatePassRequest. Each layout keeps its own remembered
 * state and loads units in a LaunchedEffect keyed on the user. Each preselects the first unit and
 * refuses to submit until a unit, a purpose and a valid-until value are set. The submit button's
 * label string doubles as its busy flag, and success navigates to the home page. The imported
 * dataclasses Unit hides Kotlin's Unit in this file, so the callback type in submitCreateGatePass
 * is written kotlin.Unit.
 */
package net.lorrodor.cyneria.pages

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.AuthorizedPersonnel
import net.lorrodor.cyneria.dataclasses.CreateGatePassRequest
import net.lorrodor.cyneria.dataclasses.GatePassParticularRequest
import net.lorrodor.cyneria.dataclasses.Unit
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Picks the mobile or tablet layout from the window width and shows the chosen one.
@Composable
fun CreateGatePassPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    // The branch depends only on what ResposiveController.isHorizontal returns for this width
    // class: false gives the mobile view and true gives the tablet view. Both receive the same
    // three arguments.
    if (!ResposiveController.isHorizontal(windowSize)) {
        // Render mobile view
        CreateGatePassPageMobileView(
            nav = nav,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
        )
    } else {
        // Render tablet/landscape view
        CreateGatePassPageTabletView(
            nav = nav,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
        )
    }
}

/**
 * Mobile layout of the create gate pass screen. All form state is remembered locally, so it lasts
 * across recompositions but is not shared with the tablet view. Switching layouts starts a fresh
 * form and a fresh unit fetch. The network call for submitting runs inline in the submit button's
 * coroutine rather than through submitCreateGatePass.
 */
@SuppressLint("RememberReturnType")
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun CreateGatePassPageMobileView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String){
    // The context is used for the theme lookup, for both Retrofit services and for every toast on
    // this screen.
    var context = LocalContext.current
    // This scope belongs to the composition, so the submit coroutine launched from it is cancelled
    // if this view leaves the composition.
    val scope = rememberCoroutineScope()
    // The user comes from the view model's flow as state. Each new value recomposes the screen,
    // recomputes isTenant and restarts the unit fetch below.
    val user by authViewModel.user.collectAsState()
    // Keyed on user, so this is recomputed only when the user object changes. A role_id of "7"
    // means not a tenant, and any other value, including a null user, counts as a tenant.
    val isTenant = remember(user) {
        user?.role_id != "7"
    }
    // The role string is sent both as a path argument for the unit and gate pass calls and as
    // resident_type in the request. It also decides which uuid field of the request is filled.
    var role = if (isTenant) "tenant" else "owner"
    val theme = SubdomainColors.getTheme(context)

    // This is kept as a MutableState object rather than a delegated property, so every read and
    // write below goes through units.value.
    var units = remember { mutableStateOf<List<Unit>>(emptyList()) }
    // Stays null until the fetch returns at least one unit, or until a dropdown label matches no
    // unit. Submitting is blocked while it is null.
    var selectedUnit by remember { mutableStateOf<Unit?>(null) }
    var expandedUnit by remember { mutableStateOf(false) }

    var purpose by remember { mutableStateOf("") }
    var purposeExpanded by remember { mutableStateOf(false) }
    // The labels are what the dropdown shows, and the map turns a chosen label into the value
    // stored in purpose and sent to the server. For example, "Pull Out" is stored as "moveout".
    var purposeOptionsLabels = listOf("Delivery","Pull Out")
    var purposeValueMap = mapOf(
        "Delivery" to "movein",
        "Pull Out" to "moveout"
    )

    // These three fields are sent exactly as typed and are not checked before submitting. An empty
    // string is allowed for each.
    var mobileNumber by remember { mutableStateOf("") }
    var plateNumber by remember { mutableStateOf("") }
    var vehicleType by remember { mutableStateOf("") }
    // Holds whatever string DateTimePicker hands back. It is empty until a value is picked, and
    // submitting is blocked while it is empty.
    var validUntil by remember { mutableStateOf("") }

    // Stays null, and is sent as null, until any personnel field is edited. After that it stays
    // non-null even if every field is cleared again.
    var authorizedPersonnel by remember { mutableStateOf<AuthorizedPersonnel?>(null) }
    // An immutable list that is replaced on every add or remove, so Compose sees a new value and
    // redraws the list.
    var particulars by remember { mutableStateOf<List<GatePassParticularRequest>>(emptyList()) }
    // This flag and the three fields after it hold the draft particular. The draft is reset to
    // blank, "1" and blank on both Cancel and Add.
    var showAddPart by remember { mutableStateOf(false) }
    var newInventoryName by remember { mutableStateOf("") }
    var newQuantity by remember { mutableStateOf("1") }
    var newRemarks by remember { mutableStateOf("") }

    // Starts true, so the spinner shows instead of the form until the first unit fetch ends,
    // whether it succeeds or fails.
    var isLoading by remember { mutableStateOf(true) }
    // Set only when the unit fetch throws. Nothing on this screen clears it again.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // While this reads "Submitting", the submit button is disabled, which stops a second request
    // from starting before the first one ends.
    var submitBtnText by remember { mutableStateOf("Submit") }

    var isUrgent by remember { mutableStateOf(false) }

    // Runs on first composition and again each time user changes, cancelling any fetch still
    // running. This way the units always match the role derived from the current user.
    LaunchedEffect(user) {
        try {
            isLoading = true
            val service = RetrofitInstance.units(context)
            // Units are fetched for the current role and property. Any exception from creating the
            // service or from the call falls through to the catch block below.
            val fetchedUnits = service.getUnits(role, propertyUuid)
            units.value = fetchedUnits
            // Preselects the first unit. For an empty result, selectedUnit keeps its previous
            // value, which is null on the first load.
            if (units.value.isNotEmpty()) selectedUnit = units.value.first()
        } catch (e: Exception) {
            // The exception message is kept for display above the form. The form itself is still
            // shown with whatever units were loaded before.
            errorMessage = "Failed to load units: ${e.message}"
        } finally {
            // Runs on success and on failure, so the spinner never stays on after a fetch ends.
            isLoading = false
        }
    }

    // The back and profile actions both navigate to a destination built from propertyUuid, so the
    // home and profile pages open for the same property.
    Scaffold(
        topBar = {
            TopBar(
                onBack = {nav.navigate(HomePageDestination(propertyUuid))},
                title = "Create Gate Passes",
                onProfile = {nav.navigate(ProfilePageDestination(propertyUuid))}
            )
        },
        containerColor = Color(0xFFF2F2F2)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // While loading, only the spinner is composed, so none of the form state below is
            // shown or edited during a fetch.
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = theme.primary)
                }
            } else {
                // The error line sits above the form instead of replacing it, so the dropdowns
                // still render, possibly with no options.
                errorMessage?.let {
                    Text(text = it, color = MaterialTheme.colorScheme.error)
                }

                // Units with a blank unit name are left out of the options. A selection is matched
                // back by name with firstOrNull, so when two units share a name, the first one in
                // the list is always chosen.
                DropdownField(
                    label = "Select a Unit",
                    value = selectedUnit?.unit ?: "Select Unit",
                    expanded = expandedUnit,
                    onExpandedChange = { expandedUnit = !expandedUnit },
                    options = units.value.mapNotNull { it.unit.takeIf { u -> u.isNotBlank() } },
                    onSelect = {
                        val newUnit = units.value.firstOrNull { u -> u.unit == it }
                        selectedUnit = newUnit
                        expandedUnit = false
                    },
                    primaryColor = theme.primary
                )

                // Maps the stored purpose value back to its label for display. For example,
                // "movein" shows "Delivery", a value with no entry in the map shows as itself, and
                // an empty purpose shows the placeholder.
                val purposeKey =
                    if (purpose.isEmpty()) "Select Purpose"
                    else purposeValueMap.entries.firstOrNull { it.value == purpose }?.key ?: purpose

                // Tapping the field toggles the menu, and choosing an option stores the mapped
                // value. If an option had no entry in the map, the label itself would be stored.
                DropdownField(
                    label = "Purpose",
                    value = purposeKey,
                    expanded = purposeExpanded,
                    onExpandedChange = { purposeExpanded = !purposeExpanded },
                    options = purposeOptionsLabels,
                    onSelect = {
                        purpose = purposeValueMap[it] ?: it
                        purposeExpanded = false
                    },
                    primaryColor = theme.primary
                )

                // The number keyboard is only an input hint. Whatever text arrives is stored
                // unfiltered, unlike the quantity field below, which keeps only digits.
                OutlinedTextField(
                    value = mobileNumber,
                    onValueChange = { mobileNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = outlinedColors(theme.primary),
                    label = { Text("Mobile Number") }
                )

                OutlinedTextField(
                    value = plateNumber,
                    onValueChange = { plateNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    singleLine = true,
                    colors = outlinedColors(theme.primary),
                    label = { Text("Plate Number") }
                )

                OutlinedTextField(
                    value = vehicleType,
                    onValueChange = { vehicleType = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    singleLine = true,
                    colors = outlinedColors(theme.primary),
                    label = { Text("Vehicle Type") }
                )

                // This warning is only displayed. Nothing in this view checks the chosen date
                // against weekends before submitting.
                Text(
                    text = "Caution: No scheduling on weekends (Saturday & Sunday).",
                    color = Color(0xFFFF9800),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall
                )

                // The picker receives the current string and a setter. Whatever it reports becomes
                // valid_until_at in the request unchanged.
                DateTimePicker(validUntil, { validUntil = it }, theme.primary)

                // Applies an edit to the authorized personnel, starting from an empty entry when none is set
                fun updateAuthorizedPersonnel(update: AuthorizedPersonnel.() -> AuthorizedPersonnel) {
                    // For example, typing "A" into the name field while no personnel exists builds
                    // AuthorizedPersonnel("", "", null) first and then applies copy(name = "A") to
                    // it.
                    authorizedPersonnel = (authorizedPersonnel ?: AuthorizedPersonnel("", "", null)).update()
                }

                // A null personnel shows as an empty field. Each keystroke replaces the whole
                // AuthorizedPersonnel value with an updated copy.
                OutlinedTextField(
                    value = authorizedPersonnel?.name ?: "",
                    onValueChange = { updateAuthorizedPersonnel { copy(name = it) } },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    colors = outlinedColors(theme.primary),
                    label = { Text("Authorized Personnel Name") }
                )

                // Like the main mobile number field, this one only requests a number keyboard and
                // stores the text as typed.
                OutlinedTextField(
                    value = authorizedPersonnel?.mobile_number ?: "",
                    onValueChange = { updateAuthorizedPersonnel { copy(mobile_number = it) } },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = outlinedColors(theme.primary),
                    label = { Text("Authorized Personnel Mobile Number") }
                )

                // Editing this field alone is enough to create the personnel object, with the
                // other two fields left at their starting values.
                OutlinedTextField(
                    value = authorizedPersonnel?.relationship_to_resident ?: "",
                    onValueChange = { updateAuthorizedPersonnel { copy(relationship_to_resident = it) } },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    colors = outlinedColors(theme.primary),
                    label = { Text("Relationship to Resident") }
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checked state becomes is_urgent in the request, sent as "1" when checked
                    // and "0" otherwise.
                    Checkbox(
                        checked = isUrgent,
                        onCheckedChange = { isChecked -> isUrgent = isChecked },
                        colors = CheckboxDefaults.colors(checkedColor = theme.primary)
                    )
                    Text("Mark this request as urgent", color = Color.Black)
                }

                Column(modifier = Modifier.fillMaxWidth()) {
                    Text("Particulars", style = MaterialTheme.typography.titleMedium)

                    // Each row shows the inventory name and quantity, for example "Boxes (x3)".
                    // Removing a row copies the list, drops the element at that row's index and
                    // assigns the copy back.
                    particulars.forEachIndexed { idx, p ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("${p.inventory} (x${p.quantity})")
                                // Remarks are shown only when they are non-null and not blank.
                                p.remarks?.takeIf { it.isNotBlank() }?.let {
                                    Text(it)
                                }
                            }
                            // The index captured here comes from the composition that drew this
                            // row. Because the list is replaced on removal, the rows are redrawn
                            // with fresh indices afterwards.
                            Button(
                                onClick = {
                                    val updated = particulars.toMutableList()
                                    updated.removeAt(idx)
                                    particulars = updated
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = theme.secondary)
                            ) {
                                Text("Remove")
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // When the flag is set, the draft inputs replace the Add Particulars button.
                    // Cancel and Add both clear the flag again.
                    if (showAddPart) {
                        OutlinedTextField(
                            value = newInventoryName,
                            onValueChange = { newInventoryName = it },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            textStyle = TextStyle(color = Color.Black),
                            colors = outlinedColors(theme.primary),
                            label = { Text("Inventory Name") }
                        )

                        // Only digits are kept, so typing "1a2" stores "12". The field can also
                        // become empty, which falls back to 1 when the particular is added.
                        OutlinedTextField(
                            value = newQuantity,
                            onValueChange = { newQuantity = it.filter { c -> c.isDigit() } },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            textStyle = TextStyle(color = Color.Black),
                            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = outlinedColors(theme.primary),
                            label = { Text("Quantity") }
                        )

                        OutlinedTextField(
                            value = newRemarks,
                            onValueChange = { newRemarks = it },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            textStyle = TextStyle(color = Color.Black),
                            colors = outlinedColors(theme.primary),
                            label = { Text("Remarks") }
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Cancel discards the draft and leaves the particulars list untouched.
                            Button(
                                onClick = {
                                    newInventoryName = ""
                                    newQuantity = "1"
                                    newRemarks = ""
                                    showAddPart = false
                                },
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                                border = BorderStroke(1.dp, theme.secondary)
                            ) { Text("Cancel", color = theme.primary) }
                            Spacer(modifier = Modifier.width(8.dp))
                            // An empty or unparsable quantity becomes 1, including a digit string
                            // too long for an Int. "0" stays 0. An empty name becomes "sample",
                            // while a name of spaces only is kept as typed. Blank remarks are sent
                            // as null.
                            Button(
                                onClick = {
                                    val qty = newQuantity.toIntOrNull() ?: 1
                                    val invName = newInventoryName.ifEmpty { "sample" }
                                    val rem = newRemarks.takeIf { it.isNotBlank() }
                                    val part = GatePassParticularRequest(inventory = invName, quantity = qty, remarks = rem)
                                    particulars = particulars + part
                                    newInventoryName = ""
                                    newQuantity = "1"
                                    newRemarks = ""
                                    showAddPart = false
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D))
                            ) { Text("Add") }
                        }
                    } else {
                        Spacer(modifier = Modifier.height(8.dp))
                        // Only opens the draft form; nothing is added to the list until Add is
                        // pressed.
                        Button(
                            onClick = {
                                showAddPart = true
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D))
                        ) { Text("Add Particulars") }
                    }
                }

                // The checks below run in a fixed order: unit, then purpose, then valid-until.
                // Only the first one that fails shows a toast, and the click returns without
                // building a request.
                Spacer(modifier = Modifier.height(16.dp))

                // The unit's owner_uuid is put into tenant_uuid when the role is "tenant" and into
                // owner_uuid when it is "owner". The other field is null, as are both
                // deed_of_sale_uuid and contract_uuid. An empty particulars list is sent as null.
                Button(
                    onClick = {
                        if (selectedUnit == null) { Toast.makeText(context, "Please select a unit", Toast.LENGTH_SHORT).show(); return@Button }
                        if (purpose.isEmpty()) { Toast.makeText(context, "Please select purpose", Toast.LENGTH_SHORT).show(); return@Button }
                        if (validUntil.isEmpty()) { Toast.makeText(context, "Please select a valid date & time", Toast.LENGTH_SHORT).show(); return@Button }

                        val unit = selectedUnit

                        val priority = if (isUrgent) "1" else "0"

                        val req = CreateGatePassRequest(
                            purpose = purpose,
                            resident_type = role,
                            tenant_uuid = if (role == "tenant") unit?.owner_uuid else null,
                            owner_uuid = if (role == "owner") unit?.owner_uuid else null,
                            unit_uuid = unit?.unit_uuid,
                            deed_of_sale_uuid = null,
                            contract_uuid = null,
                            mobile_number = mobileNumber,
                            particulars = particulars.ifEmpty { null },
                            authorized_personnel = authorizedPersonnel,
                            plate_number = plateNumber,
                            vehicle_type = vehicleType,
                            valid_until_at = validUntil,
                            is_urgent = priority
                        )

                        scope.launch {
                            // Setting this label disables the button right away, because enabled
                            // compares the label with "Submitting".
                            submitBtnText = "Submitting"
                            try {
                                // The app navigates home only if the create call returns without
                                // throwing. The form state is then left behind with this screen.
                                RetrofitInstance.gatepass(context).createGatePass(role, propertyUuid, req)
                                nav.navigate(HomePageDestination(propertyUuid))
                            } catch (e: Exception) {
                                // Any exception ends up here. The form keeps every entered value,
                                // so the user can press Submit again.
                                Toast.makeText(context, "Failed to submit: ${e.message}", Toast.LENGTH_SHORT).show()
                            } finally {
                                // Runs after success or failure, turning the button back into
                                // "Submit" and enabling it again.
                                submitBtnText = "Submit"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = submitBtnText != "Submitting",
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D))
                ) { Text(submitBtnText) }
            }
        }
    }
}

// Tablet layout of the create gate pass screen: its state, the unit and purpose
// dropdowns, the particulars list and the submit flow.
@Composable
fun CreateGatePassPageTabletView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid:String) {
    // The context serves the theme, both Retrofit services and the toasts, just as in the mobile
    // view.
    val context = LocalContext.current

    val scope = rememberCoroutineScope()
    val user by authViewModel.user.collectAsState()
    // Keyed on user, a role_id of "7" gives "owner". Any other value, or no user at all, gives
    // "tenant".
    val isTenant = remember(user) { user?.role_id != "7" }
    val role = if (isTenant) "tenant" else "owner"

    // The primary and secondary colors of this theme tint the fields, the spinner, the checkbox
    // and the Remove and Cancel buttons.
    val theme = SubdomainColors.getTheme(context)

    // Dropdown & form states
    var units by remember { mutableStateOf(listOf<Unit>()) }
    // Null until the fetch preselects a unit or the user picks one, and submitting is blocked
    // while it is null.
    var selectedUnit by remember { mutableStateOf<Unit?>(null) }
    var expandedUnit by remember { mutableStateOf(false) }
    // Holds the mapped server value, such as "movein", not the label shown in the dropdown.
    var purpose by remember { mutableStateOf("") }
    var purposeExpanded by remember { mutableStateOf(false) }
    // The options are the labels, and the map turns each label into the value stored in purpose.
    val purposeOptions = listOf("Delivery", "Pull Out")
    val purposeValueMap = mapOf("Delivery" to "movein", "Pull Out" to "moveout")
    var mobileNumber by remember { mutableStateOf("") }
    var plateNumber by remember { mutableStateOf("") }
    var vehicleType by remember { mutableStateOf("") }
    // Empty until DateTimePicker reports a value. Submitting is blocked while it is empty.
    var validUntil by remember { mutableStateOf("") }
    // Null until a personnel field is first edited. The request carries whatever this holds at
    // submit time.
    var authorizedPersonnel by remember { mutableStateOf<AuthorizedPersonnel?>(null) }
    // Replaced with a new list on every add or remove, so each change is picked up by Compose.
    var particulars by remember { mutableStateOf(listOf<GatePassParticularRequest>()) }
    // Controls whether the draft particular inputs or the add button are shown. The three fields
    // after it hold that draft.
    var showAddPart by remember { mutableStateOf(false) }
    var newInventoryName by remember { mutableStateOf("") }
    var newQuantity by remember { mutableStateOf("1") }
    var newRemarks by remember { mutableStateOf("") }

    // Loading / error states
    var isLoading by remember { mutableStateOf(true) }
    // Filled only by a failed unit fetch and never cleared on this screen.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Acts as both the button label and the busy flag. It is set to "Submitting" and back to
    // "Submit" through submitCreateGatePass's callback.
    var submitBtnText by remember { mutableStateOf("Submit") }

    // Urgent checkbox state
    var isUrgent by remember { mutableStateOf(false) }

    // Load units
    LaunchedEffect(user) {
        // Set before the try block, so the spinner covers the whole fetch. The finally block below
        // always turns it off.
        isLoading = true
        try {
            val api = RetrofitInstance.units(context)
            // Uses the role derived from the current user, which is why this effect is keyed on
            // user.
            val fetched = api.getUnits(role,propertyUuid)
            // Here units is a delegated state, so this assignment alone triggers recomposition,
            // without going through .value.
            units = fetched
            // Only a non-empty result changes the selection. An empty list leaves the previous
            // selection in place.
            if (units.isNotEmpty()) selectedUnit = units.first()
        } catch (e: Exception) {
            // The message is shown above the form. Units from an earlier successful load, if any,
            // stay as they were.
            errorMessage = "Failed to load units: ${e.message}"
        } finally {
            // Always runs, so the form replaces the spinner once the fetch ends either way.
            isLoading = false
        }
    }

    // Same top bar as the mobile view: both actions navigate to destinations built from
    // propertyUuid.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Create Gate Passes",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF2F2F2)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Units loading / error
            if (isLoading) {
                // While loading, only this spinner is composed in place of the form.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = theme.primary)
                }
            } else {
                // Shown above the form when the fetch failed, and the form still renders beneath
                // it.
                errorMessage?.let {
                    Text(text = it, color = MaterialTheme.colorScheme.error)
                }

                // Unit dropdown
                val unitLabel = selectedUnit?.unit ?: "Select Unit"
                // The options list maps units to their names and drops blank ones. A selection
                // picks the first unit with that name, so duplicate names always resolve to the
                // earliest unit.
                DropdownField(
                    label = "Select a Unit",
                    value = unitLabel,
                    expanded = expandedUnit,
                    onExpandedChange = { expandedUnit = !expandedUnit },
                    options = units.map { it.unit }.filter { it.isNotBlank() },
                    onSelect = { label ->
                        selectedUnit = units.firstOrNull { it.unit == label }
                        expandedUnit = false
                    },
                    primaryColor = theme.primary
                )

                // Purpose dropdown
                val displayPurpose = if (purpose.isNotEmpty()) {
                    // A reverse lookup from stored value to label. For example, "moveout" gives
                    // "Pull Out", and a value missing from the map is shown as it is.
                    purposeValueMap.entries.firstOrNull { it.value == purpose }?.key ?: purpose
                } else "Select Purpose"

                // A choice stores the mapped value and closes the menu, and tapping the field
                // toggles the menu open or shut.
                DropdownField(
                    label = "Purpose",
                    value = displayPurpose,
                    expanded = purposeExpanded,
                    onExpandedChange = { purposeExpanded = !purposeExpanded },
                    options = purposeOptions,
                    onSelect = {
                        purpose = purposeValueMap[it] ?: it
                        purposeExpanded = false
                    },
                    primaryColor = theme.primary
                )

                // Stored exactly as typed. The number keyboard does not filter the characters that
                // arrive.
                OutlinedTextField(
                    value = mobileNumber,
                    onValueChange = { mobileNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Mobile Number") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(theme.primary)
                )

                // Plate Number
                OutlinedTextField(
                    value = plateNumber,
                    onValueChange = { plateNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Plate Number") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(theme.primary)
                )

                // Vehicle Type
                OutlinedTextField(
                    value = vehicleType,
                    onValueChange = { vehicleType = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Vehicle Type") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(theme.primary)
                )

                // This note is only displayed and is not checked against the picked date.
                Text("Note: No scheduling on weekends (Saturday & Sunday).",color = Color.Red)
                // Valid Until
                DateTimePicker(
                    dateTime = validUntil,
                    onDateTimeSelected = { validUntil = it },
                    themeColor = theme.primary
                )

                // Creates the personnel record on first edit, then applies the change
                fun updateAuthorizedPersonnel(update: AuthorizedPersonnel.() -> AuthorizedPersonnel) {
                    // For example, the first keystroke "5" in the mobile field applies
                    // copy(mobile_number = "5") to AuthorizedPersonnel("", "", null).
                    authorizedPersonnel = (authorizedPersonnel ?: AuthorizedPersonnel("", "", null)).update()
                }

                // orEmpty shows an empty field while no personnel exists, and every edit goes
                // through updateAuthorizedPersonnel.
                OutlinedTextField(
                    value = authorizedPersonnel?.name.orEmpty(),
                    onValueChange = {
                        updateAuthorizedPersonnel { copy(name = it) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Authorized Personnel Name") },
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(theme.primary)
                )

                // Only a number keyboard is requested here; the text is stored as typed.
                OutlinedTextField(
                    value = authorizedPersonnel?.mobile_number.orEmpty(),
                    onValueChange = {
                        updateAuthorizedPersonnel { copy(mobile_number = it) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Authorized Mobile Number") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(theme.primary)
                )

                // Editing only this field still creates the whole personnel object, with the other
                // fields at their starting values.
                OutlinedTextField(
                    value = authorizedPersonnel?.relationship_to_resident.orEmpty(),
                    onValueChange = {
                        updateAuthorizedPersonnel { copy(relationship_to_resident = it) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label  = { Text("Authorized Personnel Relationship") },
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(theme.primary)
                )

                // Urgent checkbox
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Submitting turns this into is_urgent, "1" when checked and "0" otherwise.
                    Checkbox(
                        checked = isUrgent,
                        onCheckedChange = { isUrgent = it },
                        colors = CheckboxDefaults.colors(checkedColor = theme.primary)
                    )
                    Text("Mark this request as urgent", color = Color.Black)
                }

                // Particulars section
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Lists the particulars in the order they were added, with a Remove button on
                    // each row.
                    Text(text = "Particulars", style = MaterialTheme.typography.titleMedium)
                    // Each row shows name and quantity, such as "Chairs (x2)", with remarks shown
                    // only when they are not blank.
                    particulars.forEachIndexed { index, part ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("${part.inventory} (x${part.quantity})")
                                part.remarks?.takeIf { it.isNotBlank() }?.let { Text(it) }
                            }
                            // Removal copies the list, drops the element at this row's index and
                            // assigns the copy back.
                            Button(
                                onClick = { particulars = particulars.toMutableList().apply { removeAt(index) } },
                                colors = ButtonDefaults.buttonColors(containerColor = theme.secondary)
                            ) { Text("Remove") }
                        }
                    }
                    // Below the list comes either the draft form or the button that opens it,
                    // depending on showAddPart.
                    Spacer(Modifier.height(8.dp))

                    if (showAddPart) {
                        OutlinedTextField(value = newInventoryName, onValueChange = { newInventoryName = it },
                            modifier = Modifier.fillMaxWidth(), label = { Text("Item Name") },
                            shape = RoundedCornerShape(10.dp),
                            colors = outlinedColors(theme.primary),textStyle = TextStyle(color = Color.Black))
                        // Char::isDigit removes every non-digit, so pasting "3 pcs" stores "3".
                        OutlinedTextField(value = newQuantity, onValueChange = { newQuantity = it.filter(Char::isDigit) },
                            modifier = Modifier.fillMaxWidth(), label = { Text("Quantity") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true, shape = RoundedCornerShape(10.dp),
                            colors = outlinedColors(theme.primary),textStyle = TextStyle(color = Color.Black))
                        // The remarks draft. If it is blank when Add is pressed, it is sent as
                        // null.
                        OutlinedTextField(value = newRemarks, onValueChange = { newRemarks = it },
                            modifier = Modifier.fillMaxWidth(), label = { Text("Remarks") },
                            shape = RoundedCornerShape(10.dp),
                            colors = outlinedColors(theme.primary),textStyle = TextStyle(color = Color.Black))

                        // Cancel clears the draft and closes it. Add turns an empty or unparsable
                        // quantity into 1 and an empty name into "sample", maps blank remarks to
                        // null, appends the new particular and then clears the draft.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Cancel button (outlined)
                            Button(onClick = {
                                newInventoryName = ""
                                newQuantity = "1"
                                newRemarks = ""
                                showAddPart = false
                            },
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = theme.primary
                                ),
                                border = BorderStroke(1.dp, theme.secondary)
                            ) {
                                // The close icon is tinted with the theme's primary color, padded
                                // from the Cancel label.
                                Icon(imageVector = Icons.Default.Close, contentDescription = "Cancel",
                                    modifier = Modifier.padding(end = 6.dp),tint = theme.primary)
                                Text("Cancel")
                            }

                            Spacer(Modifier.width(8.dp))

                            // Add button
                            Button(onClick = {
                                val qtyInt = newQuantity.toIntOrNull() ?: 1
                                val item = newInventoryName.ifEmpty { "sample" }
                                val remarksVal = newRemarks.ifBlank { null }
                                particulars = particulars + GatePassParticularRequest(item, qtyInt, remarksVal)
                                // reset fields
                                newInventoryName = ""
                                newQuantity = "1"
                                newRemarks = ""
                                showAddPart = false
                            },colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D))) {
                                // Add's icon uses the button's default content color.
                                Icon(imageVector = Icons.Default.Add, contentDescription = "Add",
                                    modifier = Modifier.padding(end = 6.dp))
                                Text("Add")
                            }
                        }
                    } else {
                        Spacer(Modifier.height(8.dp))
                        // Only opens the draft inputs; the list stays unchanged until Add is
                        // pressed.
                        Button(onClick = { showAddPart = true }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D))) {
                            Icon(imageVector = Icons.Default.Add, contentDescription = "Add",
                                modifier = Modifier.padding(end = 6.dp)
                            )
                            Text("Add Particular")
                        }
                    }

                    // The submit button sits inside the particulars column, just below the add
                    // controls.
                    Spacer(Modifier.height(8.dp))

                    // Submit button
                    Button(
                        onClick = onClick@{
                            // Basic validation
                            if (selectedUnit == null) {
                                // The checks run in order: unit, then purpose, then valid-until.
                                // The first one that fails shows its toast and ends the click
                                // without a request.
                                Toast.makeText(context, "Please select a unit", Toast.LENGTH_SHORT).show()
                                return@onClick
                            }
                            if (purpose.isEmpty()) {
                                Toast.makeText(context, "Please select purpose", Toast.LENGTH_SHORT).show()
                                return@onClick
                            }
                            if (validUntil.isEmpty()) {
                                Toast.makeText(context, "Please select a valid date & time", Toast.LENGTH_SHORT).show()
                                return@onClick
                            }

                            // Build request (use "1"/"0" for urgent)
                            val urgentVal = if (isUrgent) "1" else "0"
                            // The arguments are positional, so each value lands by its place in
                            // CreateGatePassRequest's constructor. The mobile view passes the same
                            // values by name in this same order.
                            val requestBody = CreateGatePassRequest(
                                purpose,
                                role,
                                if (role == "tenant") selectedUnit?.owner_uuid else null,
                                if (role == "owner") selectedUnit?.owner_uuid else null,
                                selectedUnit?.unit_uuid,
                                null,
                                null,
                                mobileNumber,
                                particulars.ifEmpty { null },
                                authorizedPersonnel,
                                plateNumber,
                                vehicleType,
                                validUntil,
                                urgentVal
                            )

                            // Launch submit coroutine and pass the button state updater
                            scope.launch {
                                // The label callback lets submitCreateGatePass disable and
                                // re-enable this button through submitBtnText. The coroutine runs
                                // in the composition's scope.
                                submitCreateGatePass(
                                    context = context,
                                    role = role,
                                    propertyUuid= propertyUuid,
                                    requestBody = requestBody,
                                    navigator = nav,
                                    onSubmitStateChange = { newState -> submitBtnText = newState }
                                )
                            }
                        },
                        enabled = submitBtnText != "Submitting",
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Icon and label sit side by side in a centered row.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The check icon appears only while the label reads "Submit", and is
                            // hidden during "Submitting".
                            if (submitBtnText == "Submit") {
                                Icon(imageVector = Icons.Default.CheckCircle, contentDescription = "Done",
                                    modifier = Modifier.padding(end = 8.dp))
                            }
                            Text(submitBtnText)
                        }
                    }
                }
            }
        }
    }
}

// Sends the gate pass and goes home on success; on failure a toast shows and the form stays.
// The button label is handed back through onSubmitStateChange ("Submitting", then "Submit").
suspend fun submitCreateGatePass(
    context: Context,
    role: String,
    propertyUuid: String,
    requestBody: CreateGatePassRequest,
    navigator: DestinationsNavigator,
    onSubmitStateChange: (String) -> kotlin.Unit
) {
    // Setting "Submitting" before the network call disables the caller's button straight away,
    // since it compares its label with that string.
    onSubmitStateChange("Submitting")
    try {
        // The service is built from the context for each call. Any exception it throws skips the
        // navigation below.
        RetrofitInstance.gatepass(context).createGatePass(role, propertyUuid, requestBody)
        // Reached only when the create call returns normally. The new destination is built from
        // the same propertyUuid.
        navigator.navigate(HomePageDestination(propertyUuid))
    } catch (e: Exception) {
        // Any Exception is caught and its message shown. The form's state lives in the caller, so
        // it is kept for another attempt.
        Toast.makeText(context, "Failed to submit: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs after success or failure, so the label always returns to "Submit", even when
        // navigation has already happened.
        onSubmitStateChange("Submit")
    }
}
