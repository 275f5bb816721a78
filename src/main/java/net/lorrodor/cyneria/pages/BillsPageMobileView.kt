/*
 * Drives the bills screen for one property. Once the user is authenticated, two independent
 * effects fetch statements of account and bills for that property, under a role derived from the
 * user, and keep the results in composition state. A tab row switches between the statement list
 * and the bill list. Long-pressing a bill starts a selection of ids. The selected bills and their
 * total are derived from that list, and they drive the top bar title, the payment bar and a modal
 * summary sheet, which receives the selected bills and the user's owner_uuid.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.BillCard
import net.lorrodor.cyneria.components.PaymentRequestBottomBar
import net.lorrodor.cyneria.components.SoaItem
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.SOACyneria
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Bills screen with two tabs: statements of account ("IPAS") and bills. Bills can be selected, and
 * the selection feeds a payment bar and a summary sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillsPageMobileView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String,
) {
    // ---------------- AUTH ----------------
    val user by authViewModel.user.collectAsState()
    // Compared with == true below, so a null value is treated like false, and no fetch runs until
    // it becomes true.
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    val ScreenBgGray = Color(0xFFF5F5F5)

    // ---------------- SOA ----------------
    val cyneriaSoaData = remember { mutableStateListOf<SOACyneria>() }
    // Unlike the statement list, bills is replaced as a whole on each successful fetch, and the
    // derived selection state below reads it.
    var bills by remember { mutableStateOf<List<BillResponse>>(emptyList()) }
    // Starts null, which the filter below treats as showing every statement.
    var filterStatus by remember { mutableStateOf<Int?>(null) }
    // Compared against the literal tab labels, so any value other than IPAS shows the bills tab.
    var selectedSection by remember { mutableStateOf("IPAS") }
    // Bills are selected by their id converted to a string. The same conversion must be used
    // wherever ids are compared.
    val selectedBills = remember { mutableStateListOf<String>() } // id list
    val submitLabel = remember { mutableStateOf("Submit") }

    // ---------------- FETCH SOA ----------------
    LaunchedEffect(isAuthenticated) {
        // When the flag changes from true to false, the effect restarts but fetches nothing, so
        // the last loaded statements stay on screen.
        if (isAuthenticated == true) {
            try {
                // A role_id of "7" is fetched as "owner". Any other value, or a null user, is
                // fetched as "tenant". The user is read when the effect starts, and the effect is
                // keyed only on isAuthenticated, so a later change of user alone does not refetch.
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.cyneriaSoa(context)
                    .getCyneriaSoa(role, propertyUuid)

                // Clearing before adding makes a refetch replace the list instead of appending to
                // it. If the call throws, the previous entries stay as they were.
                cyneriaSoaData.clear()
                cyneriaSoaData.addAll(response)
            } catch (e: Exception) {
                // The error is logged and swallowed, and no message is shown to the user.
                Log.e("SOA", "Error fetching SOA", e)
            }
        }
    }

    // This is a separate effect from the statement fetch, so a failure in one fetch does not block
    // the other.
    LaunchedEffect(isAuthenticated) {
        // Same condition as the statement fetch, so losing authentication keeps whatever bills
        // were last loaded.
        if (isAuthenticated == true) {
            try {
                // Same rule as the statement fetch: only a role_id of "7" sends owner, and a null
                // user sends tenant.
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.bills(context)
                    .getBills(role, propertyUuid)

                // On failure this assignment is skipped. The list then stays at its previous
                // value, which starts empty and shows "No Bills Found".
                bills = response
                Log.d("Bills", bills.toString())
            } catch (e: Exception) {
                Log.e("Bills", "Error fetching bills", e)
            }
        }
    }

    // Filtered SOA
    val filteredCyneriaSoaData = cyneriaSoaData.filter {
        // Status values 0, 1 and 2 match exactly. Null or any other value shows every entry.
        when (filterStatus) {
            null -> true
            0 -> it.status == 0
            1 -> it.status == 1
            2 -> it.status == 2
            else -> true
        }
    }

    // ---------------- BILL SELECTION ----------------
    val selectedBillItems by remember {
        // This recomputes when either bills or the selected id list changes. Selected ids with no
        // matching bill are dropped here, so they add nothing to the total.
        derivedStateOf { bills.filter { selectedBills.contains(it.id.toString()) } }
    }
    // For example, selected bills of 1500.0 and 250.5 give 1750.5. This is the value that the
    // payment bar and the summary sheet show.
    val totalAmount by remember {
        // An empty selection gives a total of 0.
        derivedStateOf { selectedBillItems.sumOf { it.bill } }
    }
    // ---------------- PAYMENT BOTTOM SHEET ----------------
    val sheetState = rememberModalBottomSheetState()
    // Set together with the sheet's show call. While it is true, the sheet is composed and the
    // payment bar is hidden.
    var showSummary by remember { mutableStateOf(false) }
    // Needed because sheetState.show() suspends and the click callback is not a coroutine. The
    // scope is tied to this composition, so a pending show is cancelled if the page leaves.
    val coroutineScope = rememberCoroutineScope()

    // The title follows the size of the selection, for example 2 Selected when two ids are held,
    // and goes back to Bills when the list empties.
    Scaffold(
        topBar = {
            TopBar(onBack = {
                if (selectedBills.isNotEmpty()) {
                    // Back first clears an active selection. Only a second back, with nothing
                    // selected, leaves the page.
                    selectedBills.clear() // batalkan selection dulu
                } else {
                    // Navigates to the home destination for this property as a new navigation; it
                    // does not pop this page off the back stack.
                    nav.navigate(HomePageDestination(propertyUuid)) // kembali ke home
                }
            },
                title = if (selectedBills.isNotEmpty()) "${selectedBills.size} Selected" else "Bills",
                onProfile = {
                    nav.navigate(ProfilePageDestination(propertyUuid))
                })
        },
        bottomBar = {
            if (selectedBills.isNotEmpty() && !showSummary) {
                // The bar is hidden while the summary sheet is open, so only one payment action
                // shows at a time.
                PaymentRequestBottomBar(
                    totalItem = selectedBills.size,
                    totalAmount = totalAmount,
                    onClick = {
                        showSummary = true
                        coroutineScope.launch { sheetState.show() }
                    }
                )
            }
        },
        containerColor = ScreenBgGray
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The tab switcher is a pill-shaped strip in the primary colour at 20% opacity. The
            // active tab's button is white and the inactive one is transparent.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = theme.primary.copy(alpha = 0.2f), // warna luar (bg tab)
                        shape = RoundedCornerShape(50.dp)
                    )
                    .padding(6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Switching tabs only swaps which list is drawn. The current bill selection is
                // kept, so the selection title and the payment bar stay visible on the IPAS tab.
                Button(
                    onClick = { selectedSection = "IPAS" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedSection == "IPAS") Color.White else Color.Transparent
                    )
                ) {
                    Text("IPAS")
                }

                Button(
                    onClick = { selectedSection = "Bills" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedSection == "Bills") Color.White else Color.Transparent
                    )
                ) {
                    Text("Bills")
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            if (selectedSection == "IPAS") {
                // The empty message depends on the filtered list, so a filter that excludes every
                // entry shows the same text as having no statements at all.
                if (filteredCyneriaSoaData.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "No Statement of Account Found",
                            color = Color.Gray
                        )
                    }
                } else {
                    // The whole entry is passed as the navigation argument to the viewer.
                    filteredCyneriaSoaData.forEach { entry ->
                        SoaItem(entry, onClick = {
                            nav.navigate(SoaViewerPageDestination(propertyUuid, entry))
                        })
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            } else {
                // Unlike the statements tab, the bill list is not filtered, so it is empty only
                // when no fetch has succeeded or the server returned no bills.
                if (bills.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "No Bills Found",
                            color = Color.Gray
                        )
                    }
                } else {
                    // Worked example: long-pressing bill 12 gives ["12"] and shows 1 item(s).
                    // Tapping bill 15 then gives ["12", "15"], and tapping 12 again leaves ["15"].
                    // Long-pressing a bill that is already selected changes nothing.
                    bills.forEach { entry ->
                        val billId = entry.id.toString()
                        // Read at composition time. When a bill's id string is removed from the
                        // list, that change recomposes the card as unselected.
                        val isSelected = selectedBills.contains(billId)
                        // isSelected is captured when the card is composed, and both callbacks act
                        // on that value.
                        BillCard(entry,
                            isSelected = isSelected,
                            onClick = {
                                if (selectedBills.isNotEmpty()) {
                                    // Tapping toggles a bill only once a selection exists.
                                    // Otherwise a tap does nothing.
                                    if (isSelected) selectedBills.remove(billId)
                                    else selectedBills.add(billId)
                                }
                            },
                            onLongClick = {
                                if (!isSelected) selectedBills.add(billId)
                            })
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                }
            }
        }
    }
    // ---------------- SUMMARY BOTTOM SHEET ----------------
    if (showSummary) {
        // Only the top corners are rounded, to match a sheet that rises from the bottom edge.
        val shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

        // Dismissing resets showSummary, which brings the bottom bar back. The selection is kept.
        ModalBottomSheet(
            onDismissRequest = { showSummary = false },
            sheetState = sheetState,
            shape = shape
        ) {
            // recipientUuid is null when no user is loaded.
            SelectedBillsSummary(
                bills = selectedBillItems,
                totalAmount = totalAmount,
                nav = nav,
                propertyUuid = propertyUuid,
                recipientUuid = user?.owner_uuid
            )
        }
    }
}
