package net.lorrodor.cyneria.pages

import android.content.Context

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.User

/**
 * The returned function only launches the update and returns at once, without waiting for it to
 * finish.
 */
internal fun concernRemarkHandler(
    scope: CoroutineScope,
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    user: State<User?>,
): suspend (String) -> Unit = { remark ->
    scope.launch {
        updateConcern(context, propertyUuid, concern, remark, user)
    }
}
