package net.lorrodor.cyneria.pages

import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.ModeOfPaymentResponse
import net.lorrodor.cyneria.utils.billsToParts
import net.lorrodor.cyneria.utils.proofToParts
import net.lorrodor.cyneria.utils.toPlainBody

// ---- State accessors for the selected bills summary form ----
internal fun getModes(modes: MutableState<List<ModeOfPaymentResponse>>): List<ModeOfPaymentResponse> = modes.value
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

private fun showDatePicker(context: Context, onDateSelected: (Long) -> Unit) {
    val cal = Calendar.getInstance()

    DatePickerDialog(
        context,
        { _, y, m, d ->
            cal.set(y, m, d)
            // The calendar starts at the current moment, so the returned millis keep the time of
            // day at which the date was picked, not midnight.
            onDateSelected(cal.timeInMillis)
        },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH)
    ).show()
}

private fun formatDisplayDate(time: Long): String {
    return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(time))
}

private fun formatApiDate(time: Long): String {
    // Formats in the device's default time zone, so the day sent matches the day shown by
    // formatDisplayDate for the same value.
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
    // Each failed check only logs and returns, so nothing is sent and isSubmitting is never set.
    if (getSelectedMode(selectedMode) == null) {
        Log.e("Payment", "Mode of payment required")
        return
    }
    if (getProofUris(proofUris).isEmpty()) {
        Log.e("Payment", "At least one proof is required")
        return
    }
    when {
        // The null check above makes these !! calls safe; modes other than 1, 3 and 4 need no
        // extra fields beyond the mode and a proof.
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

    // The flag is set inside the coroutine, so a second tap before it starts can launch a second
    // request.
    scope.launch {
        setIsSubmitting(isSubmitting, true)
        try {
            val api = RetrofitInstance.paymentRequest(context)
            // Every proof is turned into a file before the call, so one unreadable URI aborts the
            // whole submission through the catch below.
            val proofFiles = getProofUris(proofUris).map { uriToFile(context, it) }

            val response = api.createAndConfirmPaymentRequests(
                propertyUuid = propertyUuid,
                requestFor = "owner".toPlainBody(),
                modeOfPayment = getSelectedMode(selectedMode)!!.id.toPlainBody(),
                organizationName = recipientUuid?.toPlainBody(),
                bankName = getBankName(bankName).takeIf { it.isNotBlank() }?.toPlainBody(),
                voucherNumber = getCheckReferenceNo(checkReferenceNo).takeIf { it.isNotBlank() }?.toPlainBody(),
                depositDate = getDepositDate(depositDate)?.let { formatApiDate(it).toPlainBody() },
                billNumbers = bills.map { it.bill_no }.billsToParts(),
                paymentProofs = proofFiles.proofToParts()
            )

            // Only a successful response leaves the page; failures and exceptions are only logged,
            // and the user stays on the filled-in form.
            if (response.isSuccessful) {
                nav.navigate(
                    ActionSuccessPageDestination(
                        title = "Submission Successful",
                        message = "Your request has been successfully submitted and is now under review.",
                        prop_uuid = propertyUuid,
                        pageName = "PaymentRequestPage"
                    )
                )
                Log.d("Payment", "SUCCESS: " + response.body())
            } else {
                Log.e("Payment", "FAILED: ${response.code()} ${response.errorBody()?.string()}")
            }

        } catch (e: Exception) {
            Log.e("Payment", "ERROR", e)
        } finally {
            // Runs after success, a failed response or an exception, so the form never stays
            // locked.
            setIsSubmitting(isSubmitting, false)
        }
    }
}
