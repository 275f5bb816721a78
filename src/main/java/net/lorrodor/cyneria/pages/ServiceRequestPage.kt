/*
 * Shows a property's service requests for the signed-in user and, for the request tapped, a
 * remarks dialog that also shows that request's bill. ServiceRequestPage keeps all page state in
 * remembered MutableState holders and hands them to loadConcerns, ConcernList and the dialog
 * content, which read and write them. Tapping a request stores it in selectedConcern and raises
 * showRemarksDialog. A separate effect keyed on that request then runs loadConcernBill.
 * submitRemarks is the dialog's save step: it sends the remarks through updateConcern, then lowers
 * showRemarksDialog.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.CreateServiceRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * The user's service requests; the remarks dialog of one also shows the bill raised for it.
 */
@Composable
fun ServiceRequestPage(
    viewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    navigator: DestinationsNavigator,
    propertyUuid: String,
    ownerUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val user = viewModel.user.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    // loadConcerns receives these holders along with user. The list starts empty and isLoading
    // starts true, so ConcernList is first drawn in its loading state.
    val concerns = remember { mutableStateOf<List<ConcernResponse>>(emptyList()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val subcategories = remember { mutableStateOf<Map<Int, Subcategory>>(emptyMap()) }
    val isLoading = remember { mutableStateOf(true) }
    // The dialog's holders live at page level rather than inside the Dialog, so their values
    // outlive the dialog leaving the composition.
    val remarksText = remember { mutableStateOf("") }
    val showRemarksDialog = remember { mutableStateOf(false) }
    val selectedConcern = remember { mutableStateOf<ConcernResponse?>(null) }
    val billLoading = remember { mutableStateOf(false) }
    val bill = remember { mutableStateOf<BillResponse?>(null) }

    // Loads again when the remarks dialog closes, so an acknowledged one shows its remarks.
    LaunchedEffect(propertyUuid, user.value, showRemarksDialog.value) {
        // The showRemarksDialog key changes when the dialog opens as well as when it closes, so
        // each toggle refetches the list. A change of user, such as the first non-null value after
        // sign-in, refetches too.
        loadConcerns(context, propertyUuid, ownerUuid, user, concerns, errorMessage, subcategories, isLoading)
    }

    // Wide windows lay the list out in 2 columns and others in 1. The add button opens the create
    // page for this property.
    Scaffold(
        topBar = {
            TopBar(
                { navigator.navigate(HomePageDestination(propertyUuid)) },
                "Service Requests"
            ) {
                navigator.navigate(ProfilePageDestination(propertyUuid))
            }
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        ConcernList(
            Modifier.padding(innerPadding), theme, "Request a Service", concerns.value, subcategories.value,
            isLoading.value, errorMessage.value, if (ResposiveController.isHorizontal(windowSize)) 2 else 1,
            { navigator.navigate(CreateServiceRequestPageDestination(propertyUuid)) }
        ) {
            // The request is stored before the flag is raised, because the dialog below needs both
            // a true flag and a non-null request to appear.
            selectedConcern.value = it
            showRemarksDialog.value = true
        }
    }

    // Read once into a local so the null checks below smart-cast it for both the effect and the
    // dialog.
    val concern = selectedConcern.value
    // Keyed on the request, so the bill is looked up when a different request is selected, not on
    // each recomposition or dialog toggle.
    LaunchedEffect(concern) {
        if (concern != null) loadConcernBill(context, propertyUuid, concern, user, billLoading, bill)
    }
    if (showRemarksDialog.value && concern != null) {
        // Dismissing lowers only the flag. selectedConcern keeps its value, so the bill effect
        // does not rerun.
        Dialog(onDismissRequest = { showRemarksDialog.value = false }) {
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                ServiceRequestCardRemarksContent(
                    theme, remarksText, billLoading, bill, coroutineScope, concern, context, showRemarksDialog, user
                )()
            }
        }
    }
}

// The bill of a request is the one whose concern_id names it; none found leaves bill null.
private suspend fun loadConcernBill(
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    user: State<User?>,
    billLoading: MutableState<Boolean>,
    bill: MutableState<BillResponse?>
) {
    // billLoading is raised before the request and lowered after it on both paths, because the
    // catch swallows the exception instead of rethrowing.
    billLoading.value = true
    try {
        // role_id "7" asks for bills of type "owner". Any other role_id, or no user yet, asks for
        // "tenant".
        val type = if (user.value?.role_id == "7") "owner" else "tenant"
        // Fetches all bills of that type for the property and keeps the first whose concern_id
        // equals the request's id. With two matches, the earlier one in the response wins.
        bill.value = RetrofitInstance.bills(context).getBills(type, propertyUuid).firstOrNull { it.concern_id == concern.id }
    } catch (e: Exception) {
        // A failed lookup also clears a bill left from a previously selected request, so the
        // dialog shows none.
        bill.value = null
        Log.e("ServiceRequestBill", e.message ?: "")
    }
    billLoading.value = false
}

@Composable
internal fun ServiceRequestCardBillDetails(bill: MutableState<BillResponse?>) {
    // Returns before emitting anything when bill is null, so not even the padded Column is drawn.
    val item = bill.value ?: return
    Column(modifier = Modifier.padding(12.dp)) {
        Text("Bill No: ${item.bill_no}", color = Color.Black, fontWeight = FontWeight.SemiBold)
        Text("Amount: ${item.bill}", color = Color.Black)
        Text("Due Date: ${item.due_date}", color = Color.Black)
        Text("Status: ${item.status}", color = Color.Black)
    }
}

// Acknowledges the request with the typed remarks, then closes the dialog.
internal suspend fun ConcernResponse.submitRemarks(
    context: Context,
    user: State<User?>,
    remarksText: MutableState<String>,
    showRemarksDialog: MutableState<Boolean>
) {
    // The property comes from the request's own property_uuid, not the page. The dialog is lowered
    // only after updateConcern returns, so an exception from it leaves the dialog open.
    updateConcern(context, property_uuid, this, remarksText.value, user)
    showRemarksDialog.value = false
}
