/*
 * Shows a long toast saying a download failed, followed by the exception's message text.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.widget.Toast

fun showDownloadFailedToast(context: Context, e: Exception) {
    Toast.makeText(
        context,
        "Download failed: ${e.message}",
        Toast.LENGTH_LONG
    ).show()
}
