/*
 * Shows a long toast telling the user the named file was saved under Downloads.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.widget.Toast

fun showDownloadedToast(context: Context, filename: String) {
    Toast.makeText(
        context,
        "Downloaded to Downloads/$filename",
        Toast.LENGTH_LONG
    ).show()
}
