/*
 * Shows a property's statements of account and bills, and lets the user select bills and send a
 * payment request for them. BillsPage picks a layout from the window width. The tablet view loads
 * the SOA and bill lists once the user is authenticated, tracks the selected bill ids, and opens
 * SelectedBillsSummary in a bottom sheet. The summary loads the payment modes, gathers the fields
 * for the chosen mode, the dates and one proof image, then passes its MutableState holders to
 * submitPayment. submitPayment validates them through the private accessors, uploads a multipart
 * request and navigates to a success page. showDatePicker and the two formatters turn dialog picks
 * into epoch millis and format them back into strings.
 */
package net.lorrodor.cyneria.pages

import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Garage
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.BillCard
import net.lorrodor.cyneria.components.PaymentRequestBottomBar
import net.lorrodor.cyneria.components.SoaItem
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.ModeOfPaymentResponse
import net.lorrodor.cyneria.dataclasses.SOACyneria
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.utils.billsToParts
import net.lorrodor.cyneria.utils.proofToParts
import net.lorrodor.cyneria.utils.toPlainBody
import net.lorrodor.cyneria.utils.uriToFile
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Picks the mobile or tablet layout from the window width.
@Composable
fun BillsPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String,
) {
    // ResposiveController.isHorizontal decides the layout; false gives the mobile view, anything
    // else the tablet view, and both get the same navigator, view model and property UUID.
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    if (!isHorizontal) {
        BillsPageMobileView(nav, authViewModel, propertyUuid)
    } else {
        BillsPageTabletView(nav, authViewModel, propertyUuid)
    }
}

// Tablet bills screen: SOA and bills sections, bill selection and a payment summary sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillsPageTabletView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {

    // Both flows are collected as Compose state, so the fetch effects below can key on
    // authentication and read the user's role_id at the moment they run.
    val currentUserState = authViewModel.user.collectAsState()
    val isAuthenticatedState = authViewModel.isAuthenticated.collectAsState()

    val context = LocalContext.current
    // The theme's primary colour tints the section switch background at 20% alpha.
    val theme = SubdomainColors.getTheme(context)

    val bgColor = Color(0xFFF5F5F5)

    // ---------- STATE ----------
    val soaData = remember { mutableStateListOf<SOACyneria>() }
    // Bills are kept as a list that is replaced whole, while SOA entries use a snapshot list that
    // is cleared and refilled; either change recomposes the sections that read them.
    val bills = remember { mutableStateOf<List<BillResponse>>(emptyList()) }

    // Null means no status filter; 0, 1 and 2 keep only the SOA entries with exactly that status.
    val filterStatus = remember { mutableStateOf<Int?>(null) }
    // Holds "IPAS" or "Bills"; the content branch checks only for "IPAS", so any other value shows
    // the bills branch.
    val selectedSection = remember { mutableStateOf("IPAS") }

    // Selected bills are tracked by bill.id converted to a String. An empty list means selection
    // mode is off, which changes the back action, the title, tap behaviour and the bottom bar.
    val selectedBills = remember { mutableStateListOf<String>() }
    val btnPaySubmit = remember { mutableStateOf("Submit") }

    // ---------- FETCH SOA ----------
    LaunchedEffect(isAuthenticatedState.value) {
        // The effect reruns whenever the authentication flag changes but only fetches when it is
        // exactly true; on false or null the SOA entries already loaded stay in place.
        if (isAuthenticatedState.value == true) {
            try {
                // A role_id of "7" is sent as "owner"; any other value, including a null user, is
                // sent as "tenant".
                val role = if (currentUserState.value?.role_id == "7") "owner" else "tenant"
                // The call runs in the effect's coroutine, which is cancelled if the key changes
                // or this composable leaves composition.
                val soa = RetrofitInstance.cyneriaSoa(context).getCyneriaSoa(role, propertyUuid)
                // The list is cleared only after the call returns, so a failed call leaves the old
                // entries on screen.
                soaData.clear()
                soaData.addAll(soa)
            }
            catch (e: Exception) {
                Log.e("SOA", "Error fetching SOA", e)
            }
        }
    }

    // ---------- FETCH BILLS ----------
    LaunchedEffect(isAuthenticatedState.value) {
        // Same key as the SOA effect but a separate coroutine, so the two lists load independently
        // and an exception in one does not stop the other.
        if (isAuthenticatedState.value == true) {
            try {
                val role = if (currentUserState.value?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.bills(context).getBills(role, propertyUuid)
                // The new list replaces the old one whole; if getBills throws, this line is
                // skipped and the previous bills remain.
                bills.value = response

                Log.d("Bills", bills.value.toString())
            }
            catch (e: Exception) {
                Log.e("Bills", "Error fetching bills", e)
            }
        }
    }

    // ---------- FILTERED SOA ----------
    val filteredSoa = soaData.filter {
        // The filter runs again on every recomposition rather than being remembered; with
        // filterStatus null the else branch keeps every entry.
        when (filterStatus.value) {
            0 -> it.status == 0
            1 -> it.status == 1
            2 -> it.status == 2
            else -> true
        }
    }

    // ---------- SELECTED BILLS ----------
    val selectedBillItems = remember {
        // derivedStateOf updates when bills.value or the selectedBills list changes and keeps the
        // bills in list order; a selected id with no matching bill is ignored.
        derivedStateOf {
            bills.value.filter { selectedBills.contains(it.id.toString()) }
        }
    }

    val totalAmount = remember {
        derivedStateOf {
            // Sums the bill field of the selected items. For example, bills of 100.0 and 250.5
            // give 350.5, shown in the sheet as "₱ 350.50"; with nothing selected the sum is 0.0.
            selectedBillItems.value.sumOf { it.bill }
        }
    }

    // ---------- SUMMARY SHEET ----------
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // This flag is kept apart from sheetState: it puts the sheet into composition and hides the
    // bottom bar, while expand() animates the sheet open.
    val showSummarySheet = remember { mutableStateOf(false) }
    // The scope lives as long as this composable, so the expand launched from a click outlives the
    // click handler itself.
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    if (selectedBills.isNotEmpty()) {
                        // Back first leaves selection mode by clearing the ids; only a back press
                        // with nothing selected navigates to this property's home page.
                        selectedBills.clear()
                    }
                    else {
                        nav.navigate(HomePageDestination(propertyUuid = propertyUuid))
                    }
                },
                title = when {
                    // The title shows the selection count, e.g. three selected ids give "3
                    // Selected".
                    selectedBills.isNotEmpty() -> {
                        "${selectedBills.size} Selected"
                    }

                    else -> "Bills"
                },
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )

        },
        bottomBar = {
            if(selectedBills.isNotEmpty() && !showSummarySheet.value) {
                // The bar shows only while bills are selected and the sheet is closed. Its click
                // sets the flag before launching expand, so the sheet is in composition when the
                // animation starts.
                PaymentRequestBottomBar(
                    totalItem = selectedBills.size,
                    totalAmount = totalAmount.value,
                    onClick = {
                        showSummarySheet.value = true
                        scope.launch { sheetState.expand() }
                    }
                )
            }
        },
        containerColor = bgColor
    ) { padding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {

            // ---------- SECTION SWITCH ----------
            Row(
                modifier = Modifier.fillMaxWidth().background(theme.primary.copy(alpha = .2f), RoundedCornerShape(50.dp)).padding(6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each section button is white when it matches selectedSection and transparent
                // otherwise, which makes the pair look segmented.
                Button(
                    onClick = { selectedSection.value = "IPAS" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedSection.value == "IPAS") Color.White else Color.Transparent
                    )
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Garage, null, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("IPAS", fontSize = 12.sp)
                    }
                }

                Button(
                    onClick = { selectedSection.value = "Bills" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedSection.value == "Bills") Color.White else Color.Transparent
                    )
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Description, null, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Bills", fontSize = 12.sp)
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            // ---------- SECTION CONTENT ----------
            if (selectedSection.value == "IPAS") {

                // The empty message shows whenever the filtered list is empty, which includes the
                // time before the first fetch completes and after a failed fetch.
                if (filteredSoa.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No Statement of Account Found", color = Color.Gray)
                    }
                }
                else {
                    // Entries sit in a scrolling Column rather than a lazy list, so every SOA item
                    // is composed at once; tapping one opens the viewer with the SOA object as a
                    // navigation argument.
                    filteredSoa.forEach { soa ->
                        SoaItem(
                            item = soa,
                            onClick = {
                                nav.navigate(
                                    SoaViewerPageDestination(propertyUuid, soa)
                                )
                            }
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                }

            }
            else {

                if (bills.value.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No Bills Found", color = Color.Gray)
                    }
                }
                else {
                    // Same non-lazy layout as the SOA section; each card's selection mark comes
                    // from selectedBills at composition time.
                    bills.value.forEach { bill ->

                        val billId = bill.id.toString()
                        // isSelected is captured once per composition, and the click lambdas below
                        // use that captured value; a change to selectedBills recomposes the cards
                        // and captures it again.
                        val isSelected = selectedBills.contains(billId)

                        BillCard(
                            item = bill,
                            isSelected = isSelected,
                            onClick = {
                                if (selectedBills.isNotEmpty()) {
                                    // A tap toggles a bill only while selection mode is on; with
                                    // nothing selected a plain tap does nothing.
                                    if (isSelected) selectedBills.remove(billId)
                                    else selectedBills.add(billId)
                                }
                            },
                            onLongClick = {
                                if (!isSelected) {
                                    // A long press starts or extends a selection; the isSelected
                                    // check keeps the same id from being added twice.
                                    selectedBills.add(billId)
                                }
                            }
                        )


                        Spacer(Modifier.height(10.dp))
                    }
                }
            }
        }
    }

    // ---------- SUMMARY SHEET ----------
    if(showSummarySheet.value) {
        // Dismissing only hides the sheet; the selected ids stay, so the payment bottom bar comes
        // back.
        ModalBottomSheet(
            onDismissRequest = {
                showSummarySheet.value = false
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = 20.dp,
                topEnd = 20.dp,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            )
        ) {
            // The summary gets the current selected bills and total, plus the user's owner_uuid as
            // the recipient, which may be null.
            SelectedBillsSummary(selectedBillItems.value,
                totalAmount.value,
                nav,
                propertyUuid,
                currentUserState.value?.owner_uuid
            )
        }
    }
}

/**
 * Payment form for the selected bills. It lists each bill and the total, loads the modes of
 * payment once, and shows extra fields for the chosen mode. Every form value lives in a remembered
 * MutableState holder. The holders themselves, not their values, go to submitPayment, so it reads
 * their latest contents and can toggle isSubmitting.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectedBillsSummary(
    bills: List<BillResponse>,
    totalAmount: Double,
    nav: DestinationsNavigator,
    propertyUuid: String,
    recipientUuid: String?
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val theme = SubdomainColors.getTheme(context)
    var modeOfPayments = remember { mutableStateOf(listOf<ModeOfPaymentResponse>()) }
    var selectedMode: MutableState<ModeOfPaymentResponse?> = remember { mutableStateOf(null) }
    var paymentDate: MutableState<Long?> = remember {  mutableStateOf(null) }
    var depositDate: MutableState<Long?> = remember { mutableStateOf(null) }
    var checkReferenceNo = remember { mutableStateOf("") }
    var bankNameReference = remember { mutableStateOf("") }
    var proofUris = remember { mutableStateOf<List<android.net.Uri>>(emptyList()) }
    var expanded = remember { mutableStateOf(false) }
    var isSubmitting = remember { mutableStateOf(false) }

    // Keyed on Unit, so the modes load each time the summary enters composition; on failure the
    // dropdown offers only the reset item.
    LaunchedEffect(Unit) {
        try {
            val api = RetrofitInstance.modeOfPayment(context)
            val response = api.getModeOfPayment()  // direct parsing
            modeOfPayments.value = response
        } catch (e: Exception) {
            Log.e("ModeOfPayment", "Error fetching modes", e)
        }
    }

    // GetContent returns one Uri, so proofUris holds at most one entry; each pick replaces the
    // previous one and a cancelled pick empties it.
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri: android.net.Uri? ->
            proofUris.value = uri?.let { listOf(it) } ?: emptyList()
        }
    )

    Column(modifier = Modifier.fillMaxWidth().background(Color.White), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Selection", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            bills.forEach { bill ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // particular is read as an untyped map; when it is not a Map, or its
                    // "particular" key is not a String, the row is labelled "Bill".
                    val name = (bill.particular as? Map<*, *>)?.get("particular") as? String ?: "Bill"
                    Text(name)
                    Text("₱ ${bill.bill}", fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(8.dp))
            }
            Divider(modifier = Modifier.padding(vertical = 12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Total", fontWeight = FontWeight.Bold)
                // %.2f uses the default locale, e.g. 350.5 becomes "350.50", while the rows above
                // print each Double as is, so 250.5 stays "250.5".
                Text("₱ %.2f".format(totalAmount), fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(20.dp))

            // The text field is read-only and only mirrors selectedMode; tapping the anchor
            // toggles the menu through onExpandedChange.
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = !expanded.value }
            ) {
                OutlinedTextField(
                    value = selectedMode.value?.mode_of_payment ?: "",
                    onValueChange = { },
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth(),
                    readOnly = true,
                    label = { Text("Mode of Payment") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
                )
                ExposedDropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false }
                ) {
                    // The first item resets the choice to null, which hides every mode-specific
                    // field and makes submit stop at the mode check.
                    DropdownMenuItem(
                        text = { Text("Select Mode of Payment", fontWeight = FontWeight.Bold) },
                        onClick = {
                            selectedMode.value = null
                            expanded.value = false
                        }
                    )
                    Divider()
                    // Each loaded mode becomes an item; a mode with a null name shows as an empty
                    // label.
                    modeOfPayments.value.forEach { mode ->
                        DropdownMenuItem(
                            text = { Text(mode.mode_of_payment ?: "") },
                            onClick = {
                                selectedMode.value = mode
                                expanded.value = false
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))

            val strokeColor = theme.primary
            val shape = RoundedCornerShape(10.dp)
            val border = BorderStroke(2.dp, strokeColor)
            OutlinedButton(
                onClick = {
                    showDatePicker(
                        context = context,
                        onDateSelected = { timestamp ->
                            paymentDate.value = timestamp
                        }
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = theme.primary
                ),
                border = border,
            ) {
                // The label switches to the picked date, written with formatDisplayDate.
                Text(
                    text = if (paymentDate.value != null)
                        "Payment Date: ${formatDisplayDate(paymentDate.value!!)}"
                    else "Select Payment Date"
                )
            }
            // The bank fields appear when the mode name equals "Bank Deposit", ignoring case; a
            // null mode or a null name gives false.
            if (selectedMode.value?.mode_of_payment.equals("Bank Deposit", ignoreCase = true)) {
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = bankNameReference.value,
                    onValueChange = { bankNameReference.value = it },
                    readOnly = false,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Bank Name") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = {
                        showDatePicker(
                            context = context,
                            onDateSelected = { timestamp ->
                                depositDate.value = timestamp
                            }
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = theme.primary
                    ),
                    border = BorderStroke(2.dp, theme.primary),
                ) {
                    Text(
                        text = if (depositDate.value != null)
                            "Deposit Date: ${formatDisplayDate(depositDate.value!!)}"
                        else "Select Deposit Date"
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = {
                        filePickerLauncher.launch("image/*")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = theme.primary
                    ),
                    border = BorderStroke(2.dp, theme.primary),
                ) {
                    Text(
                        text = if (proofUris.value.isNotEmpty()) {
                            "${proofUris.value.size} Proof(s) Selected ✓"
                        } else {
                            "Proof of Payment"
                        }
                    )
                }
            }

            // The check/reference fields show for mode ids 3 and 4, the same ids that
            // submitPayment checks for a reference number.
            if (selectedMode.value?.id == 3 || selectedMode.value?.id == 4) {
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = checkReferenceNo.value,
                    onValueChange = { checkReferenceNo.value = it },
                    readOnly = false,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Check/Reference No.") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = {
                        filePickerLauncher.launch("image/*")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    // Both upload buttons write to the same proofUris, so a pick made from either
                    // section counts for both; id 3 asks for a check image, id 4 for a proof of
                    // payment.
                    Text(
                        text = if (proofUris.value.isNotEmpty()) {
                            "${proofUris.value.size} Proof(s) Selected ✓"
                        } else if (selectedMode.value?.id == 3) {
                            "Upload Check Image"
                        } else {
                            "Proof of Payment"
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
            // The state holders are passed as they are. The button is disabled while isSubmitting
            // is true, and submitPayment sets that flag only after validation passes.
            Button(
                onClick = {
                    submitPayment(coroutineScope, selectedMode, proofUris, bankNameReference, depositDate, checkReferenceNo, context, recipientUuid, bills, propertyUuid, nav, isSubmitting)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.primary,
                    contentColor = Color.White
                ),
                enabled = !isSubmitting.value
            ) {
                Text("${if (isSubmitting.value) "Submitting..." else  "Submit Payment"}")
            }
        }
    }
}

// ---- State accessors for the selected bills summary form ----
internal fun getModes(modes: MutableState<List<ModeOfPaymentResponse>>): List<ModeOfPaymentResponse> = modes.value
/**
 * Each getter returns its holder's current value and each setter assigns it. Because the holders
 * are Compose MutableState, a write from the submit coroutine recomposes any composable that read
 * that value.
 */
private fun setModes(modes: MutableState<List<ModeOfPaymentResponse>>, value: List<ModeOfPaymentResponse>) { modes.value = value }
private fun getSelectedMode(selectedMode: MutableState<ModeOfPaymentResponse?>): ModeOfPaymentResponse? = selectedMode.value
internal fun setSelectedMode(selectedMode: MutableState<ModeOfPaymentResponse?>, value: ModeOfPaymentResponse?) { selectedMode.value = value }
private fun getPaymentDate(paymentDate: MutableState<Long?>): Long? = paymentDate.value
private fun setPaymentDate(paymentDate: MutableState<Long?>, value: Long?) { paymentDate.value = value }
private fun getDepositDate(depositDate: MutableState<Long?>): Long? = depositDate.value
private fun setDepositDate(depositDate: MutableState<Long?>, value: Long?) { depositDate.value = value }
private fun getCheckReferenceNo(checkReferenceNo: MutableState<String>): String = checkReferenceNo.value
private fun setCheckReferenceNo(checkReferenceNo: MutableState<String>, value: String) { checkReferenceNo.value = value }
private fun getBankName(bankName: MutableState<String>): String = bankName.value
private fun setBankName(bankName: MutableState<String>, value: String) { bankName.value = value }
internal fun getProofUris(proofUris: MutableState<List<Uri>>): List<Uri> = proofUris.value
private fun setProofUris(proofUris: MutableState<List<Uri>>, value: List<Uri>) { proofUris.value = value }
internal fun getExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value
internal fun setExpanded(expanded: MutableState<Boolean>, value: Boolean) { expanded.value = value }
private fun getIsSubmitting(isSubmitting: MutableState<Boolean>): Boolean = isSubmitting.value
private fun setIsSubmitting(isSubmitting: MutableState<Boolean>, value: Boolean) { isSubmitting.value = value }

/**
 * Opens the platform date dialog preset to today and passes the chosen day back as epoch millis.
 */
internal fun showDatePicker(context: Context, onDateSelected: (Long) -> Unit) {
    val cal = Calendar.getInstance()

    DatePickerDialog(
        context,
        { _, y, m, d ->
            cal.set(y, m, d)
            // cal.set replaces only year, month and day, so the result keeps the time of day at
            // which the dialog was opened; the month is zero-based, as the dialog supplies it.
            onDateSelected(cal.timeInMillis)
        },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH)
    ).show()
}

/**
 * Formats millis for on-screen labels with the device locale: a short month name, two-digit day
 * and four-digit year.
 */
private fun formatDisplayDate(time: Long): String {
    return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(time))
}

/**
 * Formats millis as year-month-day digits for the datedeposit field, in the device's time zone,
 * dropping the time of day.
 */
internal fun formatApiDate(time: Long): String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))
}

// Validates the form for the chosen mode of payment, then sends the payment request.
private fun submitPayment(
    scope: CoroutineScope,
    selectedMode: MutableState<ModeOfPaymentResponse?>,
    proofUris: MutableState<List<Uri>>,
    bankName: MutableState<String>,
    depositDate: MutableState<Long?>,
    checkReferenceNo: MutableState<String>,
    context: Context,
    recipientUuid: String?,
    bills: List<BillResponse>,
    propertyUuid: String,
    nav: DestinationsNavigator,
    isSubmitting: MutableState<Boolean>
) {
    // The checks run in a fixed order, and each failure only logs and returns, so no message
    // appears on screen and isSubmitting stays false.
    if (getSelectedMode(selectedMode) == null) {
        Log.e("Payment", "Mode of payment required")
        return
    }
    // A proof is required whatever mode is chosen.
    if (getProofUris(proofUris).isEmpty()) {
        Log.e("Payment", "At least one proof is required")
        return
    }
    when {
        // Mode id 1 also needs a non-blank bank name and a deposit date, and ids 3 and 4 need a
        // non-blank reference; any other id passes once a proof is present.
        getSelectedMode(selectedMode)!!.id == 1 -> {
            if (getBankName(bankName).isBlank() || getDepositDate(depositDate) == null) {
                Log.e("Payment", "Bank name and deposit date required")
                return
            }
        }
        getSelectedMode(selectedMode)!!.id == 3 || getSelectedMode(selectedMode)!!.id == 4 -> {
            if (getCheckReferenceNo(checkReferenceNo).isBlank()) {
                Log.e("Payment", "Check reference number required")
                return
            }
        }
    }

    // The work runs in the summary's composition scope, so it is cancelled if the sheet leaves
    // composition; the submitting flag is set inside the coroutine.
    scope.launch {
        setIsSubmitting(isSubmitting, true)
        try {
            val api = RetrofitInstance.paymentRequest(context)
            // uriToFile turns each chosen Uri into a File before it is sent as a multipart part.
            val proofFiles = getProofUris(proofUris).map { uriToFile(context, it) }

            // Blank text fields and a null deposit date become null parts. Bills are sent by
            // bill_no rather than the id used for selection, and type is always "owner".
            val response = api.createAndConfirmPaymentRequests(
                prop_uuid = propertyUuid,
                type = "owner".toPlainBody(),
                mode_of_payment_id = getSelectedMode(selectedMode)!!.id.toPlainBody(),
                recipient_uuid = recipientUuid?.toPlainBody(),
                bank_name = getBankName(bankName).takeIf { it.isNotBlank() }?.toPlainBody(),
                refno = getCheckReferenceNo(checkReferenceNo).takeIf { it.isNotBlank() }?.toPlainBody(),
                datedeposit = getDepositDate(depositDate)?.let { formatApiDate(it).toPlainBody() },
                bills = billsToParts(bills.map { it.bill_no }),
                proof_of_payment = proofToParts(proofFiles)
            )

            // Only a successful Retrofit response navigates; returnDestination is passed to the
            // success page as a plain string.
            if (response.isSuccessful) {
                nav.navigate(
                    ActionSuccessPageDestination(
                        title = "Submission Successful",
                        message = "Your request has been successfully submitted and is now under review.",
                        propertyUuid = propertyUuid,
                        returnDestination = "PaymentRequestPage"
                    )
                )
                Log.d("Payment", "SUCCESS: " + response.body())
            } else {
                Log.e("Payment", "FAILED: ${response.code()} ${response.errorBody()?.string()}")
            }

        } catch (e: Exception) {
            Log.e("Payment", "ERROR", e)
        } finally {
            // finally re-enables the submit button after success, an HTTP failure, an exception or
            // cancellation.
            setIsSubmitting(isSubmitting, false)
        }
    }
}
