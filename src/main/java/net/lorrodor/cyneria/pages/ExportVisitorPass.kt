/*
 * Downloads the PDF visitor pass for one visitor and saves it to device storage. The API role path
 * comes from the current user. On success the body goes to savePdfToDownloadsMediaStore, and any
 * failure shows a short toast.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.State

import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorResponse

suspend fun exportVisitorPass(
    context: Context,
    slug: String,
    visitor: VisitorResponse,
    user: State<User?>
) {
    try {
        // Users with role id "7" export through the owner endpoint, everyone else as tenant
        val role = if (user.value?.role_id == "7") {
            "owner"
        } else {
            "tenant"
        }

        val response = RetrofitInstance.visitor(context)
            .exportVisitor(role,slug,visitor.uuid)
        // The body must be non-null as well as the status successful, because the `!!` on the next
        // lines relies on this check.
        if (response.isSuccessful && response.body() != null) {
            // For example, uuid "abc" gives "visitor_pass_abc.pdf", so each visitor has one fixed
            // file name.
            val fileName = "visitor_pass_${visitor.uuid}.pdf"
            savePdfToDownloadsMediaStore(context, response.body()!!, fileName)
        } else {
            Toast.makeText(context, "Failed to export visitor pass", Toast.LENGTH_SHORT).show()
            Log.d("export",response.errorBody()?.string().orEmpty())
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(context, "Error exporting visitor", Toast.LENGTH_SHORT).show()
    }
}
