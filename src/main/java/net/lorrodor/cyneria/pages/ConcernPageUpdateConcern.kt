/*
 * Sends a remark on one concern to the server and marks the concern acknowledged. It uses the
 * owner or tenant endpoint, picked by the same role check as the concern fetch.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.State

import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.UpdateConcern
import net.lorrodor.cyneria.dataclasses.User

suspend fun concernPageUpdateConcern(
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    remark: String,
    userState: State<User?>
) {
    try {
        val role = userState.value?.role_id
        val userType = if (role == "7") "owner" else "tenant"
        // Whatever the call returns is discarded, so only a thrown exception reaches the catch.
        RetrofitInstance.concern(context).updateConcern(
            type = userType,
            propertyUuid = propertyUuid,
            concernId = concern.id,
            body = UpdateConcern(
                acknowledge_flag = "1",
                remarks = remark
            )
        )
    } catch (e: Exception) {
        // Exceptions are logged and shown by toast; the caller cannot tell that the update did
        // not happen.
        Log.e("ConcernUpdate", e.message.orEmpty())
        Toast.makeText(context, "Failed to submit remarks", Toast.LENGTH_SHORT).show()
    }
}
