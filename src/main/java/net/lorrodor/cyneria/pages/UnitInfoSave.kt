/*
 * Sends an edited unit's deed-of-sale details to the server as one multipart update, then shows a
 * toast with the result. saveUnitInfo turns each text field into a plain-text body. For each of
 * seven document slots it prefers a newly picked content Uri, copied to a cache temp file by
 * createPartFromUri, over the file path already stored on the DeedOfSale, which createPart reads.
 * Both helpers return a named form part or null, and nulls go to the update call as they are. Temp
 * copies start with "upload_<field>_" so the finally block can find and delete them once the
 * request has finished or failed.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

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
 * Only reads the current values of the Compose states and never writes them. Keys in pickedFiles
 * must match the form field names used below, such as "title", or the picked file is ignored.
 */
suspend fun saveUnitInfo(
    pickedFiles: SnapshotStateMap<String, Uri?>,
    context: Context,
    purchasingPrice: MutableState<String>,
    status : MutableState<String>,
    turnOverDate: MutableState<String>,
    acceptanceDate: MutableState<String>,
    remarks : MutableState<String>,
    size: MutableState<String>,
    occupancy: MutableState<String>,
    deed: MutableState<DeedOfSale?>,
) {

    try {

            // Purchase price and status are always sent, even when blank. Each of the five
            // optional fields below becomes null when blank, so a remarks value of "  " is not
            // sent.
            val purchasePriceBody = purchasingPrice.value.toRequestBody("text/plain".toMediaTypeOrNull())
            val statusBody = status.value.toRequestBody("text/plain".toMediaTypeOrNull())

            val turnOverDateBody = if (turnOverDate.value.isNotBlank()) turnOverDate.value.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            ) else null

            val acceptanceDateBody = if (acceptanceDate.value.isNotBlank()) acceptanceDate.value.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            ) else null

            val remarksBody = if (remarks.value.isNotBlank()) remarks.value.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            ) else null

            val sizeBody = if (size.value.isNotBlank()) size.value.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            ) else null

            val occupancyBody = if (occupancy.value.isNotBlank()) occupancy.value.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            ) else null

            // For each slot a newly picked Uri wins. Otherwise the stored path on deed is sent
            // again, and if deed is null or has no path for the slot, the part is null.
            val contractPart = if (pickedFiles["contract"] != null) {
                createPartFromUri(context, "contract", pickedFiles["contract"]!!)
            } else {
                createPart("contract", deed.value?.contract)
            }

            val titlePart = if (pickedFiles["title"] == null) {
                createPart("title", deed.value?.title)
            } else {
                createPartFromUri(context, "title", pickedFiles["title"]!!)
            }

            val taxDeclarationPart = if (pickedFiles["tax_declaration"] == null) {
                createPart("tax_declaration", deed.value?.tax_declaration)
            } else {
                createPartFromUri(context, "tax_declaration", pickedFiles["tax_declaration"]!!)
            }

            val deedOfSalesPart = if (pickedFiles["deed_of_sales"] == null) {
                createPart("deed_of_sales", deed.value?.deed_of_sales)
            } else {
                createPartFromUri(context, "deed_of_sales", pickedFiles["deed_of_sales"]!!)
            }

            val contractToSellPart = if (pickedFiles["contract_to_sell"] == null) {
                createPart("contract_to_sell", deed.value?.contract_to_sell)
            } else {
                createPartFromUri(context, "contract_to_sell", pickedFiles["contract_to_sell"]!!)
            }

            val certificateOfMembershipPart = if (pickedFiles["certificate_of_membership"] == null) {
                createPart("certificate_of_membership", deed.value?.certificate_of_membership)
            } else {
                createPartFromUri(context, "certificate_of_membership", pickedFiles["certificate_of_membership"]!!)
            }

            val businessPermitPart = if (pickedFiles["business_permit"] == null) {
                createPart("business_permit", deed.value?.business_permit)
            } else {
                createPartFromUri(context, "business_permit", pickedFiles["business_permit"]!!)
            }

            Log.d("UnitInfoSave", "Sending update for deed uuid=${deed.value?.uuid}")
            // The !! on property_uuid throws when deed is null or has no property uuid, and the
            // catch below turns that into a "Save failed" toast before any request is made. A
            // missing deed uuid is sent as an empty string. The argument order must match
            // updateDeedOfSale's parameters.
            val response = RetrofitInstance.deedofsale(context).updateDeedOfSale(
                "owner",deed.value?.property_uuid!!,deed.value?.uuid ?: "",
                purchasePriceBody, statusBody, turnOverDateBody, acceptanceDateBody, remarksBody,contractPart,titlePart,taxDeclarationPart,deedOfSalesPart,
                contractToSellPart,certificateOfMembershipPart,businessPermitPart,sizeBody,occupancyBody
            )
            Log.d("UnitInfoSaveResponse", response.toString())
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Every exception ends here, including a copy failure rethrown by createPartFromUri
            // and any error from the update call, and its message is shown to the user.
            Log.e("UnitInfoSaveError", e.toString())
            Toast.makeText(context, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
        } finally {
            // The copies of the picked files have been sent, or will not be, by now.
            pickedFiles.keys.forEach { key -> context.cacheDir.listFiles { f -> f.name.startsWith("upload_${key}_") }?.forEach { it.delete() } }
        }

    }

// Builds a multipart part from an already stored local file path, or null if there is none.
private fun createPart(fieldName: String, path: String?): MultipartBody.Part? {
    // A null or blank path, or a path that no longer exists on disk, gives null rather than an
    // error.
    if (path.isNullOrBlank()) return null
    val f = File(path)
    if (!f.exists()) return null
    // A file with no extension is looked up as "dat". If MimeTypeMap has no type for the
    // extension, the part falls back to application/octet-stream.
    val ext = f.extension.ifBlank { "dat" }
    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    val req = f.asRequestBody(mime.toMediaTypeOrNull())
    // The part's filename is the local file's name, not the field name.
    return MultipartBody.Part.createFormData(fieldName, f.name, req)
}


// Copies the picked content into a temp file in the cache dir and wraps it as a multipart part.
// A failure to read or copy it fails the save.
private suspend fun createPartFromUri(
    context: Context,
    fieldName: String,
    uri: Uri
): MultipartBody.Part? = withContext(Dispatchers.IO) {
    return@withContext try {
        val contentResolver = context.contentResolver
        // An unknown content type falls back to octet-stream. If no extension is found for the
        // type, the copy gets ".dat".
        val mime = contentResolver.getType(uri) ?: "application/octet-stream"
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "dat"

        // The "upload_<field>_" prefix is what saveUnitInfo's finally block matches when it
        // deletes copies. For field "title" with a PDF, the name is upload_title_, then a
        // generated part, then .pdf.
        val tempFile = File.createTempFile("upload_${fieldName}_", ".$ext", context.cacheDir)
        // If openInputStream returns null, no bytes are copied and the empty temp file is still
        // sent.
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tempFile).use { out ->
                input.copyTo(out)
            }
        }

        val requestBody = tempFile.asRequestBody(mime.toMediaTypeOrNull())
        return@withContext MultipartBody.Part.createFormData(fieldName, tempFile.name, requestBody)
    } catch (ex: Exception) {
        Log.e("UnitInfoSave", "Failed to create part from uri: ${ex.message}")
        // Rethrowing makes the whole save fail in saveUnitInfo's catch instead of sending a null
        // part. This function therefore either returns a part or throws.
        throw ex
    }
}
