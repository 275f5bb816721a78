/*
 * Builds a suspend callback that posts a remark for one concern through updateConcern, launched in
 * the given scope.
 */
package net.lorrodor.cyneria.pages

import android.content.Context

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.User

/**
 * The returned function launches the update and returns once it has finished.
 */
internal fun concernRemarkHandler(
    scope: CoroutineScope,
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    user: State<User?>,
): suspend (String) -> Unit = { remark ->
    scope.launch {
        // Launching in scope ties the update to scope's lifetime, so cancelling scope cancels it
        // while the caller waits in join.
        updateConcern(context, propertyUuid, concern, remark, user)
    }.join()
}
