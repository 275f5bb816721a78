package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.State

import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.UpdateConcern
import net.lorrodor.cyneria.dataclasses.User

/**
 * Errors are logged and shown by toast; callers cannot tell whether the update succeeded.
 */
internal suspend fun updateConcern(
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    remark: String,
    user: State<User?>,
) {
    try {
        val type = if (user.value?.role_id == "7") "owner" else "tenant"
        // Status is always sent as "1"; an error status throws into the catch below.
        RetrofitInstance.concern(context)
            .updateConcern(type, propertyUuid, concern.id, UpdateConcern("1", remark))
    } catch (e: Exception) {
        Log.e("ConcernUpdate", e.message ?: "")
        Toast.makeText(context, "Failed to submit remarks", Toast.LENGTH_SHORT).show()
    }
}
