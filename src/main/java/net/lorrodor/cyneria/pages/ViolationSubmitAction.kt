/*
 * Sends a violation acknowledgement with the user's remarks and then tells the user how it went.
 * Calling ViolationSubmitAction hides the action overlay and sends the update on an IO coroutine.
 * On success it shows a toast and opens the success page; on any exception it logs the error and
 * shows a failure toast. The two Context extensions at the end hold the toast texts.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ViolationRequest
import net.lorrodor.cyneria.dataclasses.ViolationResponse

/**
 * Because it implements () -> Unit, an instance can be passed wherever a no-argument callback is
 * expected.
 */
class ViolationSubmitAction(
    private val nav: DestinationsNavigator,
    private val propertyUuid: String,
    private val showActionOverlay: MutableState<Boolean>,
    private val context: Context,
    private val v: ViolationResponse,
    private val remarks: MutableState<String>
) : () -> Unit {
    override fun invoke() = submit()

    fun submit() {
        // The overlay is hidden before the request starts, so it closes whether the request later
        // succeeds or fails.
        showActionOverlay.value = false
        // The update runs in the background; the success page opens only once it has succeeded
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The remarks are read inside the coroutine, so the text current at that moment is
                // sent, together with the flag "1", for the violation's id.
                val response = RetrofitInstance.violation(context).updateViolation(
                    v.id,
                    ViolationRequest(
                        acknowledgement_flag = "1",
                        remarks = remarks.value
                    )
                )
                Log.d("ViolationAction", "Approved with remarks: $response")
                // Toasts and navigation touch the UI, so they are switched to the main thread.
                withContext(Dispatchers.Main) {
                    context.showApprovalSuccess()
                    nav.navigate(
                        ActionSuccessPageDestination(
                            title     = "Submission Successful",
                            message = "Your request has been successfully submitted and is now under review.",
                            propertyUuid = propertyUuid,
                            returnDestination = "VechiclePage"
                        )
                    )
                }
            } catch (e: Exception) {
                // There is no retry; the failure toast is the only thing the user sees.
                Log.e("ViolationAction", "Error approving violation: ${e.localizedMessage}")
                withContext(Dispatchers.Main) {
                    context.showApprovalFailure()
                }
            }
        }
    }

}

private fun Context.showApprovalSuccess() = Toast.makeText(this, "Remarks submitted", Toast.LENGTH_SHORT).show()

private fun Context.showApprovalFailure() = Toast.makeText(this, "Failed to submit remarks", Toast.LENGTH_SHORT).show()
