/*
 * Sends a violation's remarks to the server and tells the user whether it worked. The request goes
 * through the violation service from RetrofitInstance and runs on whatever dispatcher the caller
 * uses. Both toasts are moved onto the main thread.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ViolationRequest
import net.lorrodor.cyneria.dataclasses.ViolationResponse

/**
 * Suspends, so it must be called from a coroutine.
 */
internal suspend fun submitViolationRemarks(
    context: Context,
    v: ViolationResponse,
    remarks : MutableState<String>
) {
    try {
        // The request is built from v.id, a fixed acknowledgement_flag of "1" and the remarks text
        // as it stands at this moment.
        val response = RetrofitInstance.violation(context).updateViolation(
            v.id,
            ViolationRequest(
                acknowledgement_flag = "1",
                remarks = remarks.value
            )
        )

        // ✅ log server message
        Log.d("ViolationAction", "Approved with remarks: $response")

        // ✅ success on Main thread
        withContext(Dispatchers.Main) {
            // Android shows toasts only from the main thread, so withContext switches there first.
            Toast.makeText(context, "Remarks submitted", Toast.LENGTH_SHORT).show()
        }

    } catch (e: Exception) {
        // ❌ log error
        Log.e("ViolationAction", "Error approving violation: ${e.localizedMessage}")

        // ❌ error on Main thread
        withContext(Dispatchers.Main) {
            // The error detail reaches only the log.
            Toast.makeText(context, "Failed to submit remarks", Toast.LENGTH_SHORT).show()
        }
    }
}
