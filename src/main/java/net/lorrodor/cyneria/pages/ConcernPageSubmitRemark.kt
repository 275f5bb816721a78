/*
 * Lets non-suspending code submit a remark by launching the update in the given scope. Nothing is
 * returned, so success and failure are handled only inside the launched job.
 */
package net.lorrodor.cyneria.pages

import android.content.Context

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.User

fun concernPageSubmitRemark(
    coroutineScope: CoroutineScope,
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    userState: State<User?>,
    remark: String
) {
    coroutineScope.launch {
        concernPageUpdateConcern(context, propertyUuid, concern, remark, userState)
    }
}
