/*
 * Sends an update of one deed of sale, built from values held in Compose state, and reports the
 * result with a toast. Each text field becomes a plain-text part. Each document slot uses the
 * content Uri picked for it if there is one, copied into a temp file in the cache directory.
 * Otherwise it re-sends the file at the path already stored on the deed. The copy must finish
 * before the request reads the file, and cleanup of those copies waits for the finally block.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.DeedOfSale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Expects deed.value and its property_uuid to be non-null. If either is null, the non-null
 * assertion in the call below throws, and the save ends in the catch branch with a failure toast
 * instead of a request.
 */
suspend fun saveDeedOfSale(
    pickedFiles: SnapshotStateMap<String, Uri?>,
    context: Context,
    purchasingPrice: MutableState<String>,
    status: MutableState<String>,
    turnOverDate: MutableState<String>,
    acceptanceDate: MutableState<String>,
    remarks: MutableState<String>,
    size: MutableState<String>,
    occupancy: MutableState<String>,
    deed: MutableState<DeedOfSale?>
) {
    // ---- Send update to server (use existing selected file, if present, otherwise include server path) ----
    try {
        // Price and status are always sent, even when blank. The optional fields below become null
        // when blank or whitespace-only, so no value is built for them.
        val pricePart =
            purchasingPrice.value.toRequestBody("text/plain".toMediaTypeOrNull())
        val statusPart =
            status.value.toRequestBody("text/plain".toMediaTypeOrNull())
        val turnoverPart = if (turnOverDate.value.isNotBlank()) turnOverDate.value.toRequestBody(
            "text/plain".toMediaTypeOrNull()
        ) else null
        val acceptPart = if (acceptanceDate.value.isNotBlank()) acceptanceDate.value.toRequestBody(
            "text/plain".toMediaTypeOrNull()
        ) else null
        val remarksPart = if (remarks.value.isNotBlank()) remarks.value.toRequestBody(
            "text/plain".toMediaTypeOrNull()
        ) else null
        val sizePart = if (size.value.isNotBlank()) size.value.toRequestBody(
            "text/plain".toMediaTypeOrNull()
        ) else null
        val occupancyPart = if (occupancy.value.isNotBlank()) occupancy.value.toRequestBody(
            "text/plain".toMediaTypeOrNull()
        ) else null

        // A non-null Uri under the slot's key wins over the stored path. For example, if only
        // "title" was picked, the title part comes from the picked content, and every other slot
        // goes through createPart with the deed's stored path. That yields null when the path is
        // empty or the file is absent on the device.
        val contractPart =
            if (pickedFiles["contract"] != null) createPartFromUri(context, "contract", pickedFiles["contract"]!!) else createPart(
                "contract",
                deed.value?.contract
            )
        val titlePart =
            if (pickedFiles["title"] != null) createPartFromUri(context, "title", pickedFiles["title"]!!) else createPart(
                "title",
                deed.value?.title
            )
        val taxPart =
            if (pickedFiles["tax_declaration"] != null) createPartFromUri(
                context,
                "tax_declaration",
                pickedFiles["tax_declaration"]!!
            ) else createPart("tax_declaration", deed.value?.tax_declaration)
        val deedSalesPart =
            if (pickedFiles["deed_of_sales"] != null) createPartFromUri(
                context,
                "deed_of_sales",
                pickedFiles["deed_of_sales"]!!
            ) else createPart("deed_of_sales", deed.value?.deed_of_sales)
        val contractToSellPart =
            if (pickedFiles["contract_to_sell"] != null) createPartFromUri(
                context,
                "contract_to_sell",
                pickedFiles["contract_to_sell"]!!
            ) else createPart("contract_to_sell", deed.value?.contract_to_sell)
        val certMemberPart =
            if (pickedFiles["certificate_of_membership"] != null) createPartFromUri(
                context,
                "certificate_of_membership",
                pickedFiles["certificate_of_membership"]!!
            ) else createPart("certificate_of_membership", deed.value?.certificate_of_membership)
        val businessPermitPart =
            if (pickedFiles["business_permit"] != null) createPartFromUri(
                context,
                "business_permit",
                pickedFiles["business_permit"]!!
            ) else createPart("business_permit", deed.value?.business_permit)

        android.util.Log.d("UnitInfoSave", "Sending update for deed uuid=${deed.value?.uuid}")
        // deedUuid falls back to an empty string when the deed has no uuid, while property_uuid
        // has no fallback.
        val response = RetrofitInstance.deedofsale(context).updateDeedOfSale(
            type = "owner",
            propertyUuid = deed.value?.property_uuid!!,
            deedUuid = deed.value?.uuid ?: "",
            price = pricePart,
            status = statusPart,
            turnoverAt = turnoverPart,
            acceptanceAt = acceptPart,
            remarks = remarksPart,
            contract = contractPart,
            title = titlePart,
            tax_declaration = taxPart,
            deed_of_sales = deedSalesPart,
            contract_to_sell = contractToSellPart,
            certificate_of_membership = certMemberPart,
            business_permit = businessPermitPart,
            size = sizePart,
            occupancy = occupancyPart
        )
        android.util.Log.d("UnitInfoSaveResponse", response.toString())
        // Reached only when the call returns without throwing. The response itself is only logged.
        android.widget.Toast.makeText(context, "Saved", android.widget.Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Also catches copy failures rethrown from createPartFromUri and the null assertion on
        // property_uuid.
        android.util.Log.e("UnitInfoSaveError", e.toString())
        android.widget.Toast.makeText(
            context,
            "Save failed: ${e.message}",
            android.widget.Toast.LENGTH_LONG
        )
            .show()
    } finally {
        // The copies of the picked files have been sent, or will not be, by now.
        pickedFiles.keys.forEach { key -> context.cacheDir.listFiles { f -> f.name.startsWith("upload_${key}_") }?.forEach { it.delete() } }
    }
}

/**
 * Returns null for a null or blank path, or for a file that does not exist, so the slot is simply
 * left out.
 */
private fun createPart(fieldName: String, path: String?): MultipartBody.Part? {
    if (path.isNullOrBlank()) return null
    val file = File(path)
    if (!file.exists()) return null
    // A file with no extension is looked up as "dat". When the map has no type for the extension,
    // the part is typed application/octet-stream. For example, "scan.pdf" maps to application/pdf.
    val ext = file.extension.ifBlank { "dat" }
    val mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        ?: "application/octet-stream"
    val req = file.asRequestBody(mime.toMediaTypeOrNull())
    return MultipartBody.Part.createFormData(fieldName, file.name, req)
}

// Copies the picked content into a temp file in the cache dir and wraps it as a form part.
private suspend fun createPartFromUri(context: Context, fieldName: String, uri: Uri): MultipartBody.Part? =
    withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher because the copy below blocks while reading the stream.
        try {
            val cr = context.contentResolver
            val mime = cr.getType(uri) ?: "application/octet-stream"
            // The extension comes from the resolved type, for example "image/jpeg" to "jpg". The
            // "upload_<field>_" prefix is what the cleanup in saveDeedOfSale matches to delete the
            // copy.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "dat"
            val temp = File.createTempFile("upload_${fieldName}_", ".$ext", context.cacheDir)
            // If the resolver returns no stream, nothing is copied, and the empty temp file is
            // still sent as the part.
            cr.openInputStream(uri)?.use { input ->
                FileOutputStream(temp).use { out ->
                    input.copyTo(out)
                }
            }
            val req = temp.asRequestBody(mime.toMediaTypeOrNull())
            MultipartBody.Part.createFormData(fieldName, temp.name, req)
        } catch (e: Exception) {
            // A picked file that fails to copy fails the save; it does not fall back to the
            // stored path.
            android.util.Log.e("UnitInfoSave", "Failed to create part from uri: ${e.message}")
            // Rethrowing lets the save's catch branch show the failure to the user.
            throw e
        }
    }
