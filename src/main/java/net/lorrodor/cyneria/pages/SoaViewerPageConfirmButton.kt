/*
 * Renders the text button that confirms an upload: clicking it closes the confirmation and then
 * starts the proof upload in the caller's coroutine scope, passing along all the shared state
 * holders.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.dataclasses.ProofOfPayment
import net.lorrodor.cyneria.dataclasses.SOACyneria

// Confirm button of the upload dialog: hides the confirmation and launches the proof handling in scope.
@Composable
internal fun SoaViewerPageConfirmButton(
    scope: CoroutineScope,
    context: Context,
    soa: SOACyneria,
    propertyUuid: String,
    showUploadConfirm: MutableState<Boolean>,
    selectedFileUri: MutableState<Uri?>,
    uploadedProof: MutableState<ProofOfPayment?>,
    isProofLoading: MutableState<Boolean>,
    proofPages: MutableState<List<Bitmap>>,
    proofBitmap: MutableState<Bitmap?>
) {
    // Closing the confirmation happens synchronously before the coroutine is launched, so the
    // dialog disappears at once, even while the upload is still running.
    TextButton(
        onClick = {
            showUploadConfirm.value = false
            scope.launch {
                // The MutableState holders are passed rather than their current values, so any
                // writes the callee makes reach the composables that read them.
                uploadProof(
                    context,
                    soa,
                    propertyUuid,
                    selectedFileUri,
                    uploadedProof,
                    isProofLoading,
                    proofPages,
                    proofBitmap
                )
            }
        }
    ) {
        Text("Upload")
    }
}
