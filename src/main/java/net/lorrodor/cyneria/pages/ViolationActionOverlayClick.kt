/*
 * Builds the click handler that closes the violation action overlay and submits its remarks. The
 * factory function returns a class instance that acts as a () -> Unit lambda. Each call hides the
 * overlay, then starts submission on the IO dispatcher.
 */
package net.lorrodor.cyneria.pages

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.lorrodor.cyneria.dataclasses.ViolationResponse

private class ViolationActionOverlayClick(
    private val showActionOverlay: MutableState<Boolean>,
    private val context: Context,
    private val v: ViolationResponse,
    private val remarks: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        showActionOverlay.value = false

        // Each click creates a fresh scope, so the overlay closes before the network call
        // finishes.
        CoroutineScope(Dispatchers.IO).launch {
            // The MutableState itself is passed, so remarks.value is read when the coroutine runs.
            submitViolationRemarks(
                context = context,
                v = v,
                remarks = remarks
            )
        }
    }
}

internal fun ViolationPageTabletViewButtonClick(
    showActionOverlay: MutableState<Boolean>,
    context: Context,
    response: ViolationResponse,
    remarks: MutableState<String>
): () -> Unit = ViolationActionOverlayClick(showActionOverlay, context, response, remarks)
