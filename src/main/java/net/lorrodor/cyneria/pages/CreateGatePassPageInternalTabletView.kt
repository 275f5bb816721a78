/*
 * Builds a tablet form that files an internal gate pass for a property. Picking a unit fills in
 * the authorized personnel. The purpose decides whether material particulars can be added, and
 * keyword rules on each particular's name may override its weight unit. The profile and property
 * are loaded through the view model, and every validation or server error is set in
 * `errorMessage`, which an effect shows as a snackbar. Submission takes two presses, with the
 * button label carrying the step, and ends in `createInternalGatepass` with success and error
 * callbacks.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.LazyHorizontalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.dataclasses.AuthorizedPersonnel
import net.lorrodor.cyneria.dataclasses.GatePassParticularRequest
import net.lorrodor.cyneria.dataclasses.InternalGatepass
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * The opt-in is needed because `ExposedDropdownMenuBox` and `menuAnchor` are experimental Material
 * 3 APIs. All form state lives in remembered locals of this function, so it is lost once the
 * screen leaves composition, for example after either successful create pops it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateGatePassPageTabletView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    // This is read as state for the header name and for the profile-load key. The click handlers
    // read `authViewModel.currentUser.value` directly, so they see the newest user even between
    // recompositions.
    val currentUser by authViewModel.currentUser.collectAsState()

    // State variables
    var units by remember { mutableStateOf<List<net.lorrodor.cyneria.dataclasses.Unit>>(emptyList()) }
    // This holds the whole unit object, not just an id. The field text, the personnel card and the
    // submitted unit label are all built from its number, owner name and contact.
    var selectedUnit by remember { mutableStateOf<net.lorrodor.cyneria.dataclasses.Unit?>(null) }
    // This is the open flag of the unit menu. Anchor taps toggle it, and a pick, the empty-list
    // row or a dismissal clears it.
    var expandedUnit by remember { mutableStateOf(false) }
    // This defaults to the first entry of `purposeOptions`. The purpose field is read-only and
    // only menu picks change it, so it always holds one of those three strings.
    var purpose by remember { mutableStateOf("Moving In") }
    // This is the open flag of the purpose menu. It works like `expandedUnit`.
    var purposeExpanded by remember { mutableStateOf(false) }
    // This is free text with no filtering. Its length only drives the error color below, and it is
    // sent unchanged.
    var mobileNumber by remember { mutableStateOf("") }
    // The field below stores this already uppercased. It must be non-blank at the first press.
    var plateNumber by remember { mutableStateOf("") }
    // This starts filled, so a user who never touches the field passes the blank check with
    // "Sedan".
    var vehicleType by remember { mutableStateOf("Sedan") }
    // This stays empty until a date is picked, and it remains empty if the picker is never used.
    var validUntil by remember { mutableStateOf("") }
    // This starts as the empty sentinel checked before the personnel card is drawn. Only a unit
    // pick replaces it.
    var authorizedPersonnel by remember { mutableStateOf<AuthorizedPersonnel>(AuthorizedPersonnel("") ) }
    // This is an immutable list that is replaced on every add and remove. Each change is a new
    // value, so the state sees it and recomposes.
    var particulars by remember { mutableStateOf<List<GatePassParticularRequest>>(emptyList()) }
    // This switches the particulars area between the add-part card and the "Add ... Item" button.
    var showAddPart by remember { mutableStateOf(false) }
    // These three live at screen level rather than inside the card. Cancel and Add clear them by
    // hand, because without that a reopened card would show the old text.
    var newInventoryName by remember { mutableStateOf("") }
    // This holds only digits or "", because the field filters both its input and its shown value.
    // It is sent as a string, not as a number.
    var newQuantity by remember { mutableStateOf("") }
    // These are optional remarks. They are sent as entered, including "".
    var newRemarks by remember { mutableStateOf("") }
    // While this is true, the whole list is replaced by a spinner. The create branches set it
    // before calling the view model, and both callbacks clear it.
    var isLoading by remember { mutableStateOf(false) }
    // This works as a one-shot message slot. Any handler sets it, and the snackbar effect shows it
    // and then resets it to "".
    var errorMessage by remember { mutableStateOf("") }
    // This is remembered, so the same host, along with any snackbar it is showing, survives
    // recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // The label doubles as the submit state. The values read by the button are "Submit", "Confirm
    // Submit" and "Urgent Gatepass". Any other label, such as one set after a successful create,
    // matches no branch, so a press does nothing.
    var submitBtnText by remember { mutableStateOf("Submit") }
    // This is sent as-is by the confirm branch. The urgent branch always sends true. An urgent
    // request must first pass the threshold check in the "Submit" branch.
    var isUrgent by remember { mutableStateOf(false) }

    // This is read before the theme wrapper below is entered. The color therefore comes from
    // whatever theme surrounds this screen, not from the wrapper, and it is passed only to the
    // date picker.
    val themeColor = MaterialTheme.colorScheme.primary

    // These exact strings are compared elsewhere. In particular, "Materials" controls the
    // particulars section.
    val purposeOptions = listOf("Moving In", "Moving Out", "Materials")


    // The picker hands back an already formatted display string. That string is stored and
    // submitted unchanged.
    val onDateTimeSelected: (String) -> Unit = { date ->
        validUntil = date
    }

    // Show error message if any
    // LaunchedEffect to show error messages
    LaunchedEffect(errorMessage) {
        // `showSnackbar` suspends until the snackbar is dismissed, and only then is the message
        // cleared. Clearing restarts the effect with a blank key, and the blank check stops that
        // run. Clearing also lets the same text be shown again, because setting a value equal to
        // the current key would not relaunch the effect.
        if (errorMessage.isNotBlank()) {
            snackbarHostState.showSnackbar(
                message = errorMessage,
                duration = SnackbarDuration.Short
            )
            errorMessage = "" // Clear after showing
        }
    }

    // This is keyed on the uid, so the profile loads again only when the signed-in user changes. A
    // null user loads nothing.
    LaunchedEffect(currentUser?.uid) {
        currentUser?.uid?.let { uid ->
            authViewModel.loadUserProfile(uid)
        }
    }

    LaunchedEffect(errorMessage) {
        if (errorMessage.isNotEmpty()) {
            snackbarHostState.showSnackbar(
                message = errorMessage,
                duration = SnackbarDuration.Short
            )
            errorMessage = ""
        }
    }

    // A blank property id skips the load. The property state then stays as it was, and the
    // threshold check treats the property as absent.
    LaunchedEffect(propertyUuid) {
        if (propertyUuid.isNotBlank()) {
            authViewModel.loadProperty(propertyUuid)
        }
    }

// Collect the property state so the threshold check can use it
    val propertyState by authViewModel.property.collectAsState()
    // This is null until the property load reports `Success`. Only the urgent branch reads it, for
    // the property name.
    val currentProperty = (propertyState as? DataState.Success)?.data

        // The theme is forced to light with dynamic color off. The colors come from the fixed
        // palette, not from the device wallpaper or system dark mode.
        euph.jp.kc.phoenix_gate_pass_request_tabletop.ui.theme.PhoenixGatePassTableTheme(darkTheme = false, dynamicColor = false, content = {
        Scaffold(
            contentWindowInsets = WindowInsets.systemBars,
            topBar = {
                SideCameraPropertyHeader(
                    property =  if (propertyUuid.isNotEmpty()) propertyUuid else null,
                    userName = currentUser?.name
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { padding ->
            if (isLoading) {
                // While loading, the whole form is replaced by this spinner. Every field and
                // button leaves the screen until the flag is cleared.
                CircularProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .wrapContentSize(Alignment.Center)
                )
            } else {
                // The scaffold's padding is applied as content padding. This lets the first and
                // last items scroll clear of the top bar and system bars instead of being clipped.
                LazyColumn(
                    contentPadding = padding,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(0.dp)
                ) {
                    // This is a heading only and holds no state.
                    item {
                        // This color is read inside the wrapper, so it can differ from
                        // `themeColor`, which was captured outside it.
                        Text(
                            text = "Create Internal Gate Pass",
                            style = MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(20.dp)
                        )
                    }
                    // The box toggles on every tap of the anchor. The menu closes on a pick, on
                    // the empty-list row or on dismissal.
                    item {
                        // Unit Selection (No search option)
                        ExposedDropdownMenuBox(
                            expanded = expandedUnit,
                            onExpandedChange = { expandedUnit = !expandedUnit },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 25.dp),
                        ) {
                            // The field is read-only and cannot take focus, so tapping it only
                            // toggles the menu and never raises a keyboard. Its text falls back to
                            // "Select a Unit" while nothing is chosen.
                            OutlinedTextField(
                                readOnly = true,
                                value = selectedUnit?.let {
                                    "${it.unitNumber}" + if (it.ownerName.isNotEmpty()) " - ${it.ownerName}" else ""
                                } ?: "Select a Unit",
                                onValueChange = {},
                                label = { Text("Unit Number") },
                                modifier = Modifier.menuAnchor().fillMaxWidth().focusProperties { canFocus = false } ,
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedUnit)
                                },
                                colors = ExposedDropdownMenuDefaults.textFieldColors(),
                                placeholder = {
                                    Text("Select a Unit")
                                }
                            )

                            // The rows are rebuilt from `units` on every recomposition, in list
                            // order.
                            ExposedDropdownMenu(
                                expanded = expandedUnit,
                                onDismissRequest = { expandedUnit = false }
                            ) {
                                // With an empty unit list, a single disabled row is shown, so the
                                // menu never opens empty.
                                if (units.isEmpty()) {
                                    // This row takes the place of the unit rows, so the menu keeps
                                    // one entry and the field keeps showing "Select a Unit".
                                    DropdownMenuItem(
                                        text = { Text("No units assigned to this property") },
                                        onClick = { expandedUnit = false },
                                        enabled = false
                                    )
                                } else {
                                    // Picking a unit also rebuilds the authorized personnel from
                                    // that unit's owner fields. The relationship becomes "No
                                    // Relationship" when an owner name exists. With no owner name
                                    // it becomes "Unit Occupant", and the personnel name is then
                                    // empty.
                                    units.forEach { unit ->
                                        DropdownMenuItem(
                                            text = {
                                                Column {
                                                    // This uses the same "number - owner" text as the
                                                    // field above, so a picked row and the field read
                                                    // the same.
                                                    Text(
                                                        text = "${unit.unitNumber}" +
                                                                if (unit.ownerName.isNotEmpty()) " - ${unit.ownerName}" else "",
                                                        style = MaterialTheme.typography.bodyMedium
                                                    )
                                                    // The contact line is drawn only when a number
                                                    // exists. Rows without one are a single line.
                                                    if (unit.ownerContactNumber.isNotEmpty()) {
                                                        Text(
                                                            text = unit.ownerContactNumber,
                                                            style = MaterialTheme.typography.bodySmall,
                                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                                        )
                                                    }
                                                }
                                            },
                                            onClick = {
                                                selectedUnit = unit
                                                authorizedPersonnel = AuthorizedPersonnel(
                                                    location = unit.unitNumber,
                                                    name = unit.ownerName,
                                                    contact = unit.ownerContactNumber,
                                                    relationship = if (unit.ownerName.isNotEmpty()) "No Relationship" else "Unit Occupant",
                                                    recordOfVisitor = emptyList()
                                                )
                                                expandedUnit = false
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The purpose picked here also decides whether the particulars section below
                    // is built at all.
                    item {
                        // Purpose Selection
                        ExposedDropdownMenuBox(
                            expanded = purposeExpanded,
                            onExpandedChange = { purposeExpanded = !purposeExpanded },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 25.dp)
                        ) {
                            // Unlike the unit field, this field has no focus rule, so it can still
                            // take focus. Its text changes only through the menu.
                            OutlinedTextField(
                                value = purpose,
                                onValueChange = {},
                                label = { Text("Purpose") },
                                readOnly = true,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .menuAnchor(),
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = purposeExpanded) },
                                colors = ExposedDropdownMenuDefaults.textFieldColors()
                            )
                            // A dismissal closes the menu and leaves the purpose unchanged.
                            ExposedDropdownMenu(
                                expanded = purposeExpanded,
                                onDismissRequest = { purposeExpanded = false }
                            ) {
                                // The options appear in `purposeOptions` order, and picking one
                                // closes the menu.
                                purposeOptions.forEach { option ->
                                    DropdownMenuItem(
                                        text = { Text(option) },
                                        onClick = {
                                            purpose = option
                                            purposeExpanded = false
                                        }
                                    )
                                }
                            }
                        }
                    }

                    // The 11-character check only colors the field. It is skipped while the field
                    // is empty and it never blocks submission.
                    item {
                        // Mobile Number
                        OutlinedTextField(
                            value = mobileNumber,
                            onValueChange = { mobileNumber = it },
                            label = { Text("Mobile Number") },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 25.dp),
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Phone,
                                    contentDescription = "Phone",
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            },
                            isError = mobileNumber.isNotEmpty() && mobileNumber.length != 11
                        )
                    }

                    // This is a static section label with no state behind it.
                    item {
                        // Vehicle Details
                        Text(
                            text = "VEHICLE DETAILS",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp)
                        )
                    }

                    // Input is uppercased on every keystroke, so the stored plate is always
                    // uppercase. Plate number is required at submit.
                    item {
                        // Plate Number
                        OutlinedTextField(
                            value = plateNumber,
                            onValueChange = { plateNumber = it.uppercase() },
                            label = { Text("Plate Number *") },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 25.dp),
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Default.DirectionsCar,
                                    contentDescription = "Plate",
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        )
                    }

                    // Vehicle type is free text, and the listed options are only a hint. The field
                    // starts as "Sedan". Submit rejects it only when it is blank.
                    item {
                        // Vehicle Type
                        OutlinedTextField(
                            value = vehicleType,
                            onValueChange = { vehicleType = it },
                            label = { Text("Vehicle Type *") },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 25.dp),
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Default.DirectionsCar,
                                    contentDescription = "Vehicle Type",
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            },
                            supportingText = {
                                Text("Vehicle Type Options: Sedan, Ford, Motorcycle, Belt loader, Towing Truck")
                            }
                        )
                    }

                    // The two padding calls add up: the start is 16 + 19 = 35 dp, the end is 19
                    // dp, the top is 16 dp and the bottom is 8 dp.
                    item {
                        // Validity
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, top = 16.dp, bottom = 8.dp).padding(horizontal = 19.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This icon is decoration beside the header. The content description
                            // only labels it for accessibility.
                            Icon(
                                imageVector = Icons.Default.Schedule,
                                contentDescription = "Validity",
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // This is static header text. The actual value lives in `validUntil`.
                            Text(
                                text = "VALIDITY",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    item{
                        // The picker is given the current string and writes back only through
                        // `onDateTimeSelected`. `validUntil` therefore changes only when a
                        // selection completes.
                        DateTimePicker(
                            dateTime = validUntil,
                            onDateTimeSelected = onDateTimeSelected,
                            themeColor = themeColor
                        )
                    }
                    // An empty `validUntil` is sent as an empty validity string.
                    item {
                        // This hint is the only explanation of an empty validity. Nothing checks
                        // or fills `validUntil` before submit.
                        Text(
                            text = "leave empty for 1 -time use",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Gray,
                            modifier = Modifier.padding(horizontal = 28.dp, vertical = 4.dp)
                        )
                    }
                    // `AuthorizedPersonnel("")` is the "nothing chosen" sentinel set at startup.
                    // The card appears only after a unit pick replaces it. This relies on `!=`
                    // comparing field values.
                    item {
                        // Authorized Personnel (Auto-filled based on unit)
                        if (authorizedPersonnel != AuthorizedPersonnel("")) {
                            // The card gets the whole personnel record built on the last unit
                            // pick, so it always shows the values of the most recently picked
                            // unit.
                            AuthorizedPersonnelCard(
                                personnel = authorizedPersonnel,
                                modifier = Modifier.padding(20.dp)
                            )
                        }
                    }
                    // Gate Pass Particulars Section (Only for Materials)
                    if (purpose == "Materials") {
                        // The particulars section is shown only when the purpose equals the exact
                        // string "Materials" from `purposeOptions`. Switching to another purpose
                        // hides the list but does not clear it. Both create branches pass
                        // `particulars` whatever the purpose is.
                        item {
                            // This is only a label. No field in this section is locked or unlocked
                            // by it.
                            Text(
                                text = "INQUIRIES SPECIFIED - Edit only when Temporary",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(16.dp)
                            )
                        }

                        item {
                            // Inside this branch `purpose` is always "Materials", so the text
                            // reads "Particulars of materials".
                            Text(
                                text = "Particulars of ${purpose.lowercase()}",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                        // This holds stored codes. The menu shows "Kilograms (KG)" for "KG" and
                        // "Liters (LTRS)" for everything else.
                        val weightUnitOptions = listOf("KG", "LTRS")

                        item {
                            // Every row here sits in one lazy item, so the whole list recomposes
                            // together. Removal keeps only entries not equal to `part`. If two
                            // entries compare equal, removing one removes both.
                            particulars.forEach { part ->
                                ParticularCard(
                                    particular = part,
                                    onRemove = {
                                        particulars = particulars.filterNot { it == part }
                                    }
                                )
                            }
                        }

                        // This item holds either the add-part card or the button that opens it,
                        // never both.
                        item {
                            if (showAddPart) {
                                // The card is composed fresh each time `showAddPart` turns true,
                                // which is what resets its local state.
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = MaterialTheme.colorScheme.surface
                                    )
                                ) {
                                    // This state lives inside the add-part card, which is composed
                                    // only while `showAddPart` is true. Closing the card, by
                                    // Cancel or by a successful Add, discards it. The next open
                                    // therefore starts at "KG" again.
                                    var weightUnit by remember { mutableStateOf("KG") }
                                    // This is also local to the card, so the weight-unit menu is
                                    // closed whenever the card reopens.
                                    var weightUnitExpanded by remember { mutableStateOf(false) }
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        // Typing here does not run the weight-unit keyword rules.
                                        // They run only when a unit is picked from the menu, so a
                                        // name entered after a pick leaves the current unit as it
                                        // is.
                                        OutlinedTextField(
                                            value = newInventoryName,
                                            onValueChange = { newInventoryName = it },
                                            label = { Text("Inventory Name *") },
                                            modifier = Modifier.fillMaxWidth(),
                                            leadingIcon = {
                                                Icon(
                                                    imageVector = Icons.Default.Inventory,
                                                    contentDescription = "Inventory",
                                                    tint = MaterialTheme.colorScheme.primary
                                                )
                                            }
                                        )
                                        Spacer(modifier = Modifier.height(8.dp))
                                        // Non-digits are dropped both on input and on display. The
                                        // quantity is therefore always a digit string or empty.
                                        OutlinedTextField(
                                            value = newQuantity.filter { it.isDigit() },
                                            onValueChange = { input ->
                                                newQuantity = input.filter { it.isDigit() }
                                            },
                                            label = { Text("Quantity *") },
                                            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                                                keyboardType = androidx.compose.ui.text.input.KeyboardType.Number
                                            ),
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                        Spacer(modifier = Modifier.height(8.dp))
                                        // If the user never opens this menu, the particular is
                                        // added with the card's starting "KG".
                                        ExposedDropdownMenuBox(
                                            expanded = weightUnitExpanded,
                                            onExpandedChange = { weightUnitExpanded = !weightUnitExpanded },
                                            modifier = Modifier.fillMaxWidth()
                                        ) {
                                            // This maps the stored code to a display label. "KG"
                                            // shows "Kilograms (KG)", and any other value shows
                                            // "Liters (LTRS)".
                                            OutlinedTextField(
                                                value = if (weightUnit == "KG") "Kilograms (KG)" else "Liters (LTRS)",
                                                onValueChange = {},
                                                label = { Text("Weight Unit *") },
                                                readOnly = true,
                                                modifier = Modifier.fillMaxWidth().menuAnchor(),
                                                trailingIcon = {
                                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                                        expanded = weightUnitExpanded
                                                    )
                                                },
                                                colors = ExposedDropdownMenuDefaults.textFieldColors()
                                            )
                                            // A pick or a dismissal closes the menu. A dismissal
                                            // changes nothing else.
                                            ExposedDropdownMenu(
                                                expanded = weightUnitExpanded,
                                                onDismissRequest = { weightUnitExpanded = false }
                                            ) {
                                                // The options are offered with KG first, then LTRS.
                                                weightUnitOptions.forEach { unitOption ->
                                                    val displayText = if (unitOption == "KG") "Kilograms (KG)" else "Liters (LTRS)"
                                                    // A click first stores the chosen code and closes
                                                    // the menu. The keyword rules below may then replace
                                                    // that code within the same click.
                                                    DropdownMenuItem(
                                                        text = { Text(displayText) },
                                                        onClick = {
                                                            weightUnit = unitOption
                                                            weightUnitExpanded = false
                                                            if (newInventoryName.isNotBlank()) {
                                                                // These keyword rules run after the user's pick and
                                                                // can overwrite it. They apply only when an
                                                                // inventory name is entered. Matching uses plain
                                                                // substring tests on the trimmed, lowercased name,
                                                                // and the first group wins. For example, "FG
                                                                // Monoblock" becomes KG before the monoblock rules
                                                                // are reached.
                                                                val lower = newInventoryName.lowercase().trim()
                                                                // Examples on the trimmed, lowercased name: "Fiber
                                                                // Glass Tank" and "FG sheets" give KG. These are
                                                                // plain substring tests, so "Cotton bags" also gives
                                                                // KG through "ton", whatever unit was picked.
                                                                if (lower.contains("ton") ||
                                                                    lower.contains("fiber glass") ||
                                                                    lower.contains("fiberglass") ||
                                                                    lower.contains("fg")
                                                                ) {
                                                                    // This group is tested before the monoblock group. A
                                                                    // name that matches here ends as KG even if it also
                                                                    // contains "monoblock".
                                                                    weightUnit = "KG"
                                                                }
                                                                else if (lower.contains("monoblock")) {
                                                                    // Inside the monoblock case, the KG keywords are
                                                                    // tested before the LTRS ones. A name containing
                                                                    // "//" is caught here first, even though it also
                                                                    // contains "/". In the LTRS branch, any monoblock
                                                                    // name without a "/" becomes LTRS. A name that has a
                                                                    // "/" but none of the listed keywords keeps whatever
                                                                    // unit the user picked.
                                                                    if (lower.contains("vast") || lower.contains("power sonic") ||
                                                                        lower.contains("ps") || lower.contains("luminous") ||
                                                                        lower.contains("//")
                                                                    ) {
                                                                        // For example, "Monoblock PS 12V" gives KG through
                                                                        // "ps", and "Monoblock A//B" gives KG through "//".
                                                                        weightUnit = "KG"
                                                                    }
                                                                    else if (lower.contains("saio") || lower.contains("sy") ||
                                                                        lower.contains("ftz") || lower.contains("amaron") ||
                                                                        lower.contains("wpb") || lower.contains("black+") ||
                                                                        lower.contains("gold") || lower.contains("gel") ||
                                                                        !lower.contains("/")
                                                                    ) {
                                                                        // For example, "Monoblock Gel" gives LTRS, and so
                                                                        // does "Monoblock 100", because it has no "/".
                                                                        // "Monoblock System" also gives LTRS, because "sy"
                                                                        // matches inside "system".
                                                                        weightUnit = "LTRS"
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    )
                                                }
                                            }
                                        }
                                        Spacer(modifier = Modifier.height(8.dp))
                                        // This field is optional. Add does not check it, and it is
                                        // stored as "" when left empty.
                                        OutlinedTextField(
                                            value = newRemarks,
                                            onValueChange = { newRemarks = it },
                                            label = { Text("Remarks") },
                                            modifier = Modifier.fillMaxWidth(),
                                            maxLines = 3
                                        )
                                        Spacer(modifier = Modifier.height(12.dp))
                                        // The buttons sit at the right end, with Cancel first and
                                        // Add second.
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.End
                                        ) {
                                            // Cancel clears the text fields and hides the card.
                                            // The weight unit resets on its own because its state
                                            // leaves with the card.
                                            OutlinedButton(
                                                onClick = {
                                                    showAddPart = false
                                                    newInventoryName = ""
                                                    newQuantity = ""
                                                    newRemarks = ""
                                                }
                                            ) {
                                                Text("Cancel")
                                            }
                                            Spacer(modifier = Modifier.width(8.dp))
                                            // Add is disabled until both name and quantity are
                                            // non-blank, and the click repeats the same check. A
                                            // successful add closes the card and clears the three
                                            // text fields.
                                            Button(
                                                onClick = {
                                                    if (newInventoryName.isNotBlank() && newQuantity.isNotBlank()) {
                                                        // The id is the current epoch milliseconds truncated
                                                        // to `Int`, so its high bits are dropped and the
                                                        // value can be negative. Two adds in the same
                                                        // millisecond receive the same id. `addedBy` falls
                                                        // back to "Security" when no user is loaded.
                                                        particulars = particulars + GatePassParticularRequest(
                                                            id = System.currentTimeMillis().toInt(),
                                                            particularOf = "Materials",
                                                            inventoryName = newInventoryName,
                                                            quantity = newQuantity,
                                                            weightUnit = weightUnit,
                                                            remarks = newRemarks,
                                                            addedBy = authViewModel.currentUser.value?.name ?: "Security"
                                                        )
                                                        showAddPart = false
                                                        newInventoryName = ""
                                                        newQuantity = ""
                                                        newRemarks = ""
                                                    }
                                                },
                                                enabled = newInventoryName.isNotBlank() && newQuantity.isNotBlank()
                                            ) {
                                                // The enabled state mirrors the click check. With
                                                // either required field blank, the button is greyed
                                                // out and does nothing.
                                                Text("Add")
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This button shows whenever the add-part card is closed,
                                // including before any particular exists.
                                OutlinedButton(
                                    onClick = { showAddPart = true },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp)
                                ) {
                                    // The icon is only decoration. The text label follows it.
                                    Icon(Icons.Default.Add, contentDescription = "Add")
                                    // This is composed only when the purpose is "Materials", so it
                                    // reads " Add Materials Item". The leading space separates the
                                    // text from the icon.
                                    Text(" Add ${purpose} Item")
                                }
                            }
                        }
                    }
                    // This is the last list item, so the form's own Cancel and Submit buttons
                    // scroll with the content instead of staying fixed.
                    item {
                        // This centres the two 140 dp buttons with a 10 dp gap between them.
                        Row(
                            Modifier.fillMaxWidth().padding(30.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally)
                        ) {
                            // Cancel leaves the screen without saving. Nothing entered on the form
                            // is kept.
                            OutlinedButton(onClick = {
                                nav.popBackStack()
                            }, modifier = Modifier.width(140.dp)) {
                                Text("Cancel")
                            }
                            // `stringResource` is composable and cannot be called inside the click
                            // lambda. The message is therefore resolved during composition and
                            // only captured by `onClick`.
                            val validationErrorMessage = stringResource(R.string.urgent_validation_error)
                            // The submit flow is driven by the button label, not by a separate
                            // flag. The first press runs under "Submit" and only validates and
                            // relabels. The gate pass is created only when a press arrives while
                            // the label reads "Confirm Submit" or "Urgent Gatepass". The unit
                            // check comes before the `when`, so every branch below can assume a
                            // unit has been chosen.
                            Button(
                                onClick = {
                                    if (selectedUnit == null) {
                                        // The message reaches the user through the snackbar
                                        // effect. `return@Button` leaves only the click lambda,
                                        // because that lambda carries the label of the `Button`
                                        // call it is passed to.
                                        errorMessage = "Please select a unit"
                                        return@Button
                                    }

                                    when (submitBtnText) {
                                        "Submit" -> {
                                            if (selectedUnit == null) {
                                                errorMessage = "Please select a unit"
                                                return@Button
                                            }
                                            // `isBlank` also rejects a plate made only of spaces.
                                            // The checks run in order and stop at the first
                                            // failure, so each press shows at most one message.
                                            if (plateNumber.isBlank()) {
                                                errorMessage = "Please enter plate number"
                                                return@Button
                                            }
                                            // Clearing the prefilled "Sedan", or leaving only
                                            // spaces, fails here.
                                            if (vehicleType.isBlank()) {
                                                errorMessage = "Please enter vehicle type"
                                                return@Button
                                            }

                                            // This reads the view model's current value at click
                                            // time rather than the collected `currentProperty`. A
                                            // property that loaded after the last recomposition is
                                            // still seen here. Anything other than
                                            // `DataState.Success` gives null.
                                            val currentPropertyValue = (authViewModel.property.value as? DataState.Success)?.data
                                            // This counts every particular in the list. That
                                            // includes ones added under "Materials" that are no
                                            // longer shown because the purpose was changed.
                                            val itemCount = particulars.size
                                            // This is null when the property is not loaded or when
                                            // the property defines no threshold.
                                            val materialThreshold = currentPropertyValue?.internalGatePassThreshold

                                            // Urgency is allowed only when the property defines a
                                            // threshold and the particulars count reaches it. For
                                            // example, with a threshold of 5, three particulars
                                            // give false and four or more give true. If the
                                            // property is not loaded, or its threshold is null,
                                            // this is always false, so an urgent request is always
                                            // rejected.
                                            val shouldAutoUrgent = materialThreshold != null && itemCount >= materialThreshold.toInt()

                                            // An urgent request below the threshold stops here
                                            // with the localized message. A non-urgent request
                                            // passes whatever the particulars count is.
                                            if (isUrgent && !shouldAutoUrgent) {
                                                // This uses the string resolved during composition
                                                // above. The label stays "Submit", so the next press
                                                // runs the whole validation again.
                                                errorMessage = validationErrorMessage
                                                return@Button
                                            }

                                            // This branch builds no request. It leaves the loading
                                            // flag off, so the form stays, and picks the next label:
                                            // "Urgent Gatepass" when urgent, otherwise "Confirm
                                            // Submit". Only the next press, under that label, calls
                                            // the view model.
                                            isLoading = false
                                            // Example: with a valid plate and vehicle type and
                                            // `isUrgent` false, the first press sets "Confirm
                                            // Submit" and the second press creates the gate pass.
                                            // The create branches repeat none of these checks and
                                            // read the fields as they stand at the second press.
                                            submitBtnText = if (isUrgent) "Urgent Gatepass" else "Confirm Submit"


                                        }
                                        "Confirm Submit" -> {
                                            // Setting this first swaps the whole form, this button
                                            // included, for the spinner. No further press can
                                            // reach a create branch until a callback clears the
                                            // flag.
                                            isLoading = true

                                            // The unit label uses the same "number - owner" format
                                            // as the dropdown. The owner part is omitted when the
                                            // owner name is empty, e.g. "A-12" alone.
                                            val unitInfo = selectedUnit?.let { unit ->
                                                "${unit.unitNumber}${if (unit.ownerName.isNotEmpty()) " - ${unit.ownerName}" else ""}"
                                            } ?: "Select Unit"

                                            // The confirm branch sends an empty property name.
                                            // Only the urgent branch fills it from the loaded
                                            // property. `addedBy` is the user's uid, or "" when no
                                            // user is loaded.
                                            var newGatePass = InternalGatepass(
                                                propertyUuid = propertyUuid,
                                                propertyName = "",
                                                unit = unitInfo,
                                                purpose = purpose,
                                                mobileContact = mobileNumber,
                                                plateNumber = plateNumber,
                                                vehicleType = vehicleType,
                                                validity = validUntil,
                                                authorizedPersonnel = authorizedPersonnel,
                                                statusOfGatepass = "Pending",
                                                addedBy = authViewModel.currentUser.value?.uid ?: "",
                                                isUrgent = isUrgent
                                            )

                                            // On success the loading flag is cleared and the
                                            // screen is popped. On error the form stays as filled,
                                            // the loading flag is cleared, and the message goes to
                                            // the snackbar effect. The label keeps its value, so
                                            // the next press retries the same branch.
                                            authViewModel.createInternalGatepass(
                                                gatepass = newGatePass,
                                                particulars = particulars,
                                                generateQR = true,
                                                onSuccess = {
                                                    isLoading = false
                                                    submitBtnText = "Gatepass Tablet"
                                                    nav.popBackStack()
                                                },
                                                onError = { error ->
                                                    isLoading = false
                                                    errorMessage = "Error: $error"
                                                }
                                            )
                                        }

                                        "Urgent Gatepass" -> {
                                            // This is the same loading step as in the confirm
                                            // branch, so the form is gone until a callback clears
                                            // the flag.
                                            isLoading = true
                                            // This uses the same label rule as the confirm branch:
                                            // the unit number, followed by " - " and the owner
                                            // name when there is one.
                                            val unitInfo = selectedUnit?.let { unit ->
                                                "${unit.unitNumber}${if (unit.ownerName.isNotEmpty()) " - ${unit.ownerName}" else ""}"
                                            } ?: "Select Unit"

                                            // The property name comes from the state collected
                                            // during composition. It falls back to "Unknown
                                            // Property" when that state is not `Success` or has no
                                            // details. `isUrgent` is forced true whatever the
                                            // local flag holds.
                                            var newGatePass = InternalGatepass(
                                                propertyUuid = propertyUuid,
                                                propertyName = currentProperty?.propertyDetails?.propertyName ?: "Unknown Property",
                                                unit = unitInfo,
                                                purpose = purpose,
                                                mobileContact = mobileNumber,
                                                plateNumber = plateNumber,
                                                vehicleType = vehicleType,
                                                validity = validUntil,
                                                authorizedPersonnel = authorizedPersonnel,
                                                statusOfGatepass = "Pending",
                                                addedBy = authViewModel.currentUser.value?.uid ?: "",
                                                isUrgent = true
                                            )

                                            // This is the same call as in the confirm branch. On
                                            // success the label becomes "", which matches no
                                            // branch, and the screen is popped. On error the label
                                            // stays "Urgent Gatepass", so the next press retries
                                            // the urgent create.
                                            authViewModel.createInternalGatepass(
                                                gatepass = newGatePass,
                                                particulars = particulars,
                                                generateQR = true,
                                                onSuccess = {
                                                    isLoading = false
                                                    submitBtnText = ""
                                                    nav.popBackStack()
                                                },
                                                onError = { error ->
                                                    isLoading = false
                                                    errorMessage = "Error: $error"
                                                }
                                            )
                                        }
                                    }
                                },
                                modifier = Modifier.width(140.dp),
                                enabled = !isLoading
                            ) {
                                if (isLoading) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        color = MaterialTheme.colorScheme.onPrimary
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                }
                                // The label is the submit state itself. The user sees "Submit",
                                // then "Confirm Submit" or "Urgent Gatepass" once validation
                                // passes.
                                Text(submitBtnText)
                            }
                        }
                    }
                }
            }
        }
    })
}
