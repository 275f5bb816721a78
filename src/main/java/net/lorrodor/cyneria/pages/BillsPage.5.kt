package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.ModeOfPaymentResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * Summary and payment form for the chosen bills. totalAmount is shown as passed in and is not
 * recomputed from bills. recipientUuid may be null and is handed to submitPayment unchanged.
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
    // Form state uses remember, not rememberSaveable, so it lasts across recompositions but resets
    // when the composable leaves composition or the activity is recreated.
    var modeOfPayments = remember { mutableStateOf(listOf<ModeOfPaymentResponse>()) }
    var selectedMode: MutableState<ModeOfPaymentResponse?> = remember { mutableStateOf(null) }
    var paymentDate: MutableState<Long?> = remember {  mutableStateOf(null) }
    var depositDate: MutableState<Long?> = remember { mutableStateOf(null) }
    var checkReferenceNo = remember { mutableStateOf("") }
    var bankNameReference = remember { mutableStateOf("") }
    var proofUris = remember { mutableStateOf<List<android.net.Uri>>(emptyList()) }
    var expanded = remember { mutableStateOf(false) }
    var isSubmitting = remember { mutableStateOf(false) }

    // Runs once per entry into composition. On failure the list stays empty, so the menu offers
    // only the placeholder entry.
    LaunchedEffect(Unit) {
        try {
            val api = RetrofitInstance.modeOfPayment(context)
            val response = api.getModeOfPayment()  // direct parsing
            modeOfPayments.value = response
        } catch (e: Exception) {
            Log.e("ModeOfPayment", "Error fetching modes", e)
        }
    }

    // GetContent yields at most one Uri, so each pick replaces the list and it never holds more
    // than one item. Cancelling returns null and clears any earlier pick.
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
                    // Falls back to "Bill" when particular is not a map, has no "particular" key,
                    // or that value is not a String.
                    val name = (bill.particular as? Map<*, *>)?.get("particular") as? String ?: "Bill"
                    Text(name)
                    // The bill amount is printed as is, while the total below is fixed to two
                    // decimals.
                    Text("₱ ${bill.bill}", fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(8.dp))
            }
            Divider(modifier = Modifier.padding(vertical = 12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Total", fontWeight = FontWeight.Bold)
                // Formats with the default locale, e.g. 1500.5 becomes "₱ 1500.50", or "₱ 1500,50"
                // where a comma is the decimal mark.
                Text("₱ %.2f".format(totalAmount), fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(20.dp))

            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = !expanded.value }
            ) {
                // Read-only, so the value changes only through the menu. menuAnchor positions the
                // menu under this field.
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
                    // Clears the selection, which hides both mode-specific sections below. Values
                    // already typed in them are kept.
                    DropdownMenuItem(
                        text = { Text("Select Mode of Payment", fontWeight = FontWeight.Bold) },
                        onClick = {
                            selectedMode.value = null
                            expanded.value = false
                        }
                    )
                    Divider()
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
                // The null check in the same expression guards the !!.
                Text(
                    text = if (paymentDate.value != null)
                        "Payment Date: ${formatDisplayDate(paymentDate.value!!)}"
                    else "Select Payment Date"
                )
            }
            // Matched by display name, ignoring case. With no selection the nullable equals
            // returns false.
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

            // Matched by id, unlike the name check above. A mode that passes both checks shows
            // both sections, and their upload buttons then share one launcher and one proofUris
            // list.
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
                    // The proof count takes priority over the id-specific label.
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
            // Every form value is passed regardless of the selected mode, so inputs left over from
            // a previously chosen mode are still included. The button stays disabled while
            // isSubmitting is true, and that same state object is handed to submitPayment.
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
