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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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

// Tablet bills screen: SOA and bills sections, bill selection and a payment summary sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillsPageTabletView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {

    val currentUserState = authViewModel.getUser().collectAsState()
    val isAuthenticatedState = authViewModel.isAuthenticated().collectAsState()

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    val bgColor = Color(0xFFF5F5F5)

    // ---------- STATE ----------
    val soaData = remember { mutableStateListOf<SOACyneria>() }
    val bills = remember { mutableStateOf<List<BillResponse>>(emptyList()) }

    val filterStatus = remember { mutableStateOf<Int?>(null) }
    val selectedSection = remember { mutableStateOf("IPAS") }

    val selectedBills = remember { mutableStateListOf<String>() }
    val btnPaySubmit = remember { mutableStateOf("Submit") }

    // ---------- FETCH SOA ----------
    LaunchedEffect(isAuthenticatedState.value) {
        if (isAuthenticatedState.value == true) {
            try {
                val role = if (currentUserState.value?.role_id == "7") "owner" else "tenant"
                val soa = RetrofitInstance.cyneriaSoa(context).getCyneriaSoa(role, propertyUuid)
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
        if (isAuthenticatedState.value == true) {
            try {
                val role = if (currentUserState.value?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.bills(context).getBills(role, propertyUuid)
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
        when (filterStatus.value) {
            0 -> it.status == 0
            1 -> it.status == 1
            2 -> it.status == 2
            else -> true
        }
    }

    // ---------- SELECTED BILLS ----------
    val selectedBillItems = remember {
        derivedStateOf {
            bills.value.filter { selectedBills.contains(it.id.toString()) }
        }
    }

    val totalAmount = remember {
        derivedStateOf {
            selectedBillItems.value.sumOf { it.bill }
        }
    }

    // ---------- SUMMARY SHEET ----------
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val showSummarySheet = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopBar(
                onBackClick = {
                    if (selectedBills.isNotEmpty()) {
                        selectedBills.clear()
                    }
                    else {
                        nav.navigate(HomePageDestination(propertyUuid = propertyUuid))
                    }
                },
                title = when {
                    selectedBills.isNotEmpty() -> {
                        "${selectedBills.size} Selected"
                    }

                    else -> "Bills"
                },
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )

        },
        bottomBar = {
            if(selectedBills.isNotEmpty() && !showSummarySheet.value) {
                PaymentRequestBottomBar(
                    selectedCount = selectedBills.size,
                    totalAmount = totalAmount.value,
                    onCheckout = {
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

                if (filteredSoa.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No Statement of Account Found", color = Color.Gray)
                    }
                }
                else {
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
                    bills.value.forEach { bill ->

                        val billId = bill.id.toString()
                        val isSelected = selectedBills.contains(billId)

                        BillCard(
                            item = bill,
                            isSelected = isSelected,
                            onClick = {
                                if (selectedBills.isNotEmpty()) {
                                    if (isSelected) selectedBills.remove(billId)
                                    else selectedBills.add(billId)
                                }
                            },
                            onLongClick = {
                                if (!isSelected) {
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
            SelectedBillsSummary(selectedBillItems.value,
                totalAmount.value,
                nav,
                propertyUuid,
                currentUserState.value?.owner_uuid
            )
        }
    }
}
