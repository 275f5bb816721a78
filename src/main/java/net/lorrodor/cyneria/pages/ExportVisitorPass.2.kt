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
    propertyUuid: String,
    visitor: VisitorResponse,
    userState: State<User?>
) {
    try {
        // A missing user is exported with the tenant role as well.
        val user = userState.value
        // Role id "7" is exported as an owner, everyone else as a tenant
        val role = if (user?.role_id == "7") "owner" else "tenant"

        val exportInstance = RetrofitInstance.visitor(context)
        val response = exportInstance.exportVisitor(role, propertyUuid, visitor.uuid)

        // Requires both a successful status and a body; the null check is what keeps the non-null
        // assertion below from throwing.
        if (response.isSuccessful && response.body() != null) {
            savePdfToDownloadsMediaStore(
                context,
                response.body()!!,
                "visitor_pass_${visitor.uuid}.pdf"
            )
        } else {
            Toast.makeText(context, "Failed to export visitor pass", Toast.LENGTH_SHORT).show()
            Log.d("export", response.errorBody()?.string() ?: "")
        }

    } catch (e: Exception) {
        // Any failure in building the client, the request or saving ends here, so callers never
        // see it thrown.
        e.printStackTrace()
        Toast.makeText(context, "Error exporting visitor", Toast.LENGTH_SHORT).show()
    }
}
