package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log

import androidx.compose.runtime.State

import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.UpdateConcern
import net.lorrodor.cyneria.dataclasses.User

/**
 * Errors are logged and swallowed, so callers cannot tell whether the update succeeded.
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
        // Status is always sent as "1"; the response status is not checked.
        RetrofitInstance.concern(context)
            .updateConcern(type, propertyUuid, concern.id, UpdateConcern("1", remark))
    } catch (e: Exception) {
        Log.e("ConcernUpdate", e.message ?: "")
    }
}
