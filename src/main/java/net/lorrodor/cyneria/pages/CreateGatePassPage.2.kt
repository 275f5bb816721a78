package net.lorrodor.cyneria.pages

import android.annotation.SuppressLint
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import net.lorrodor.cyneria.viewmodels.AuthViewModel

@net.cyneria.cyneria.destinations.Destination
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun CreateGatePassPage(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String){
    // The tablet and mobile views take the same arguments. Any change to this signature must be
    // carried into both.
    val isTablet = rememberIsTablet()
    if (isTablet) {
        CreateGatePassPageTabletView(
            nav = nav,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
        )
    } else {
        CreateGatePassPageMobileView(
            nav = nav,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
        )
    }
}

@SuppressLint("RememberReturnType")
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun CreateGatePassPageMobileView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String){
    // The same context is used for theme lookup, Retrofit services and toasts, including those
    // shown from coroutines.
    var context = LocalContext.current
    val scope = rememberCoroutineScope()
    val user by authViewModel.user.collectAsState()
    // Any role_id other than "7" counts as tenant, and so does a null user. The role string
    // derived from this is used both to fetch units and to submit the gate pass.
    val isTenant = remember(user) {
        user?.role_id != "7"
    }
    // role goes to getUnits, to the request's userType field, and to createGatePass.
    var role = if (isTenant) "tenant" else "owner"
    val theme = SubdomainColors.getTheme(context)

    // This holds the MutableState object itself rather than a delegated value, so reads and writes
    // go through units.value.
    var units = remember { mutableStateOf<List<Unit>>(emptyList()) }
    var selectedUnit by remember { mutableStateOf<Unit?>(null) }
    var expandedUnit by remember { mutableStateOf(false) }

    var purpose by remember { mutableStateOf("") }
    var purposeExpanded by remember { mutableStateOf(false) }
    var purposeOptionsLabels = listOf("Delivery","Pull Out")
    var purposeValueMap = mapOf(
        "Delivery" to "movein",
        "Pull Out" to "moveout"
    )

    var mobileNumber by remember { mutableStateOf("") }
    var plateNumber by remember { mutableStateOf("") }
    var vehicleType by remember { mutableStateOf("") }
    var validUntil by remember { mutableStateOf("") }

    var authorizedPersonnel by remember { mutableStateOf<AuthorizedPersonnel?>(null) }
    // Particulars are replaced with a new list on every add or remove, never mutated in place.
    // Compose only sees the change because the reference changes.
    var particulars by remember { mutableStateOf<List<GatePassParticularRequest>>(emptyList()) }
    var showAddPart by remember { mutableStateOf(false) }
    var newInventoryName by remember { mutableStateOf("") }
    var newQuantity by remember { mutableStateOf("1") }
    var newRemarks by remember { mutableStateOf("") }

    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // This text is both what the button displays and the state that enables or disables it.
    var submitBtnText by remember { mutableStateOf("Submit") }

    var isUrgent by remember { mutableStateOf(false) }

    // This is keyed on user, so the units are fetched again whenever the user changes, using the
    // role computed in that composition. If a fetch returns an empty list, selectedUnit keeps
    // whatever it held before.
    LaunchedEffect(user) {
        try {
            isLoading = true
            val service = RetrofitInstance.units(context)
            val fetchedUnits = service.getUnits(role, propertyUuid)
            units.value = fetchedUnits
            // The first unit is preselected, so a user with a single unit can submit without
            // opening the dropdown.
            if (units.value.isNotEmpty()) selectedUnit = units.value.first()
        } catch (e: Exception) {
            errorMessage = "Failed to load units: ${e.message}"
        } finally {
            isLoading = false
        }
    }

    // Back and profile both navigate to a new destination carrying propertyUuid, rather than
    // popping the stack.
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
            // The whole form stays hidden until the unit fetch finishes, whether it succeeds or
            // fails. Submit cannot be pressed before units are known.
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = theme.primary)
                }
            } else {
                // On failure the form is still shown below the error. With no units, the unit
                // check on submit stops the request.
                errorMessage?.let {
                    Text(text = it, color = MaterialTheme.colorScheme.error)
                }

                // Units with a blank name are left out of the options, so they can never be
                // picked. Selection matches on the name text, so when two units share a name the
                // first one in the list is always chosen.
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
                    color = theme.primary
                )

                // purpose holds the value sent to the server, such as "moveout", not the label.
                // This reverse lookup turns it back into "Pull Out" for display, and shows the raw
                // value if no label matches.
                val purposeKey =
                    if (purpose.isEmpty()) "Select Purpose"
                    else purposeValueMap.entries.firstOrNull { it.value == purpose }?.key ?: purpose

                // Choosing a label stores its mapped value, for example "Delivery" becomes
                // "movein". Any label missing from the map is stored as is.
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
                    color = theme.primary
                )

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

                // The submit checks below only test that validUntil is non-empty. They do not
                // compare it against this weekend notice.
                Text(
                    text = "Caution: No scheduling on weekends (Saturday & Sunday).",
                    color = Color(0xFFFF9800),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall
                )

                DateTimePicker(validUntil, { validUntil = it }, theme.primary)

                // Applies an edit to the authorized personnel, starting from an empty entry when none is set
                fun updateAuthorizedPersonnel(update: AuthorizedPersonnel.() -> AuthorizedPersonnel) {
                    authorizedPersonnel = (authorizedPersonnel ?: AuthorizedPersonnel("", "", null)).update()
                }

                // Typing in any of the three personnel fields creates the entry. After that it is
                // sent as a non-null object, even if every field is cleared again.
                OutlinedTextField(
                    value = authorizedPersonnel?.name ?: "",
                    onValueChange = { updateAuthorizedPersonnel { copy(name = it) } },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(color = Color.Black),
                    colors = outlinedColors(theme.primary),
                    label = { Text("Authorized Personnel Name") }
                )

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
                    Checkbox(
                        checked = isUrgent,
                        onCheckedChange = { isChecked -> isUrgent = isChecked },
                        colors = CheckboxDefaults.colors(checkedColor = theme.primary)
                    )
                    Text("Mark this request as urgent", color = Color.Black)
                }

                Column(modifier = Modifier.fillMaxWidth()) {
                    Text("Particulars", style = MaterialTheme.typography.titleMedium)

                    // idx is the row's position at the time it was composed. Remove works on a
                    // copy of the list and assigns a new list, so Compose sees the state change
                    // and recomposes.
                    particulars.forEachIndexed { idx, p ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // This is shown as "name (xN)", for example "Sofa (x2)".
                                Text("${p.inventory} (x${p.quantity})")
                                p.remarks?.takeIf { it.isNotBlank() }?.let {
                                    Text(it)
                                }
                            }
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

                        // Only digits are kept, but the field can still end up empty or too long
                        // for an Int. In both cases toIntOrNull in Add returns null and the
                        // quantity becomes 1. For example, "" or "99999999999" gives 1, while "0"
                        // stays 0.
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
                            // Cancel discards the draft particular and resets quantity to "1", the
                            // same default that Add leaves behind.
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
                            // An empty inventory name is replaced by "sample". A name of only
                            // spaces is kept as typed, because ifEmpty ignores whitespace. Blank
                            // remarks become null, so the list row shows no remarks line. The
                            // draft fields are then reset and the form closes.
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
                        Button(
                            onClick = {
                                showAddPart = true
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF94A93D))
                        ) { Text("Add Particulars") }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Only unit, purpose and validUntil are required, and they are checked in that
                // order with one toast each. Mobile, plate and vehicle may be sent as empty
                // strings. The request is built here, before the coroutine starts, so it captures
                // the form values at the moment of the tap.
                Button(
                    onClick = {
                        if (selectedUnit == null) { Toast.makeText(context, "Please select a unit", Toast.LENGTH_SHORT).show(); return@Button }
                        if (purpose.isEmpty()) { Toast.makeText(context, "Please select purpose", Toast.LENGTH_SHORT).show(); return@Button }
                        if (validUntil.isEmpty()) { Toast.makeText(context, "Please select a valid date & time", Toast.LENGTH_SHORT).show(); return@Button }

                        val selectedUnit1 = selectedUnit

                        val priority = if (isUrgent) "1" else "0"

                        val req = CreateGatePassRequest(
                            purpose = purpose,
                            userType = role,
                            ownerUuid = if (role == "tenant") selectedUnit1?.owner_uuid else null,
                            tenantUuid = if (role == "owner") selectedUnit1?.owner_uuid else null,
                            unitUuid = selectedUnit1?.unit_uuid,
                            assignedDriver = null,
                            assignedSecurity = null,
                            mobile = mobileNumber,
                            particulars = particulars.ifEmpty { null },
                            authorized_personnel = authorizedPersonnel,
                            plate = plateNumber,
                            vehicle = vehicleType,
                            valid_until = validUntil,
                            priority = priority
                        )

                        scope.launch {
                            // The button label doubles as the in-flight flag: enabled checks for
                            // this exact text, which blocks a second tap while the request runs.
                            // Changing the wording here means changing the enabled check too. The
                            // finally block restores the label on both success and failure.
                            submitBtnText = "Submitting"
                            try {
                                RetrofitInstance.createGatePass(context, role, propertyUuid, req)
                                // Navigation to home happens only after createGatePass returns
                                // without throwing. On failure the user stays on this page with
                                // all input kept, and sees a toast instead.
                                nav.navigate(HomePageDestination(propertyUuid))
                            } catch (e: Exception) {
                                Toast.makeText(context, "Failed to submit: ${e.message}", Toast.LENGTH_SHORT).show()
                            } finally {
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
