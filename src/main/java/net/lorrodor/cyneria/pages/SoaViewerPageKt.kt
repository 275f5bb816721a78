package net.lorrodor.cyneria.pages

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ProofOfPayment
import net.lorrodor.cyneria.dataclasses.QRCode
import net.lorrodor.cyneria.dataclasses.SOACyneria
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun uploadProof(
    context: Context,
    soa: SOACyneria,
    propertyUuid: String,
    selectedFileUri: MutableState<Uri?>,
    uploadedProof: MutableState<ProofOfPayment?>,
    isProofLoading: MutableState<Boolean>,
    proofPages: MutableState<List<Bitmap>>,
    proofBitmap: MutableState<Bitmap?>
) {
    try {
        var retry = true
        var attempts = 0

        while (retry && attempts < 3) {
            attempts++
            retry = false

            // A null URI throws here, and the outer catch shows the failure toast.
            val inputStream = context.contentResolver.openInputStream(selectedFileUri.value!!)
            val bytes = inputStream?.readBytes()
            inputStream?.close()
            // An unreadable stream returns without any toast.
            if (bytes == null) return

            // ---- MIME handling ----
            var mime = context.contentResolver.getType(selectedFileUri.value!!)
            if (mime == null) {
                val ext = MimeTypeMap.getFileExtensionFromUrl(selectedFileUri.value.toString())
                mime = if (ext.isNullOrBlank()) "application/octet-stream"
                else MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
            }

            // The extension comes from the MIME type, then from the URI, then falls back to "dat".
            val ext = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mime)
                ?: MimeTypeMap.getFileExtensionFromUrl(selectedFileUri.value.toString())?.ifEmpty { null }
                ?: "dat"

            // The millisecond timestamp gives each upload its own name, for example
            // proof_<millis>.jpg.
            val filename = "proof_${System.currentTimeMillis()}.${ext}"

            // ---- Multipart ----
            val attachmentPart = MultipartBody.Part.createFormData(
                name = "attachment",
                filename = filename,
                body = bytes.toRequestBody(mime.toMediaTypeOrNull())
            )

            val soaIdBody = soa.id.toString().toRequestBody("text/plain".toMediaTypeOrNull())

            val cyneriaService = RetrofitInstance.cyneriaSoa(context)
            val response = cyneriaService.uploadProofOfPayment(
                "owner",
                propertyUuid,
                soaIdBody,
                attachmentPart
            )

            uploadedProof.value = response

            // Load uploaded file based on type

            // --- AFTER successful upload ---
            val fullUrl = response?.full_url ?: ""
            if (fullUrl.isNotBlank()) {
                isProofLoading.value = true
                try {
                    // The file type is guessed from the URL suffix, ignoring case, so ".PDF" also
                    // counts as a PDF.
                    val isPdf = fullUrl.lowercase().endsWith(".pdf")
                    if (!isPdf) {
                        val bmp = withContext(Dispatchers.IO) { loadProofBitmap(fullUrl) }
                        // A failed decode keeps the previous bitmap.
                        bmp?.let { proofBitmap.value = it }
                    } else {
                        val pages = withContext(Dispatchers.IO) { loadProofPages(context, fullUrl) }
                        proofPages.value = pages
                        // The bitmap is cleared so that only the PDF pages are shown.
                        proofBitmap.value = null
                    }
                } catch (e: Exception) {
                    // Preview errors stay in this catch, so a fetch failure never reaches the
                    // outer handler and the upload is still reported as successful.
                    Log.e("PROOF_LOAD_ERROR", "After upload fetch failed: $e")
                } finally {
                    isProofLoading.value = false
                }
            }

            Toast.makeText(context, "Upload successful!", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Log.e("UPLOAD_ERROR", e.toString())
        Toast.makeText(context, "Upload failed: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

internal suspend fun loadProofBitmap(fullUrl: String): Bitmap? {
    val client = okhttp3.OkHttpClient()
    val request = okhttp3.Request.Builder().url(fullUrl).build()
    // This is a blocking call, so callers run it on Dispatchers.IO.
    val resp = client.newCall(request).execute()
    if (!resp.isSuccessful) {
        Log.e("PROOF_LOAD_ERROR", "HTTP error: ${resp.code}")
        resp.close()
        return null
    }
    val bytes = resp.body?.bytes()
    return bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}

internal suspend fun loadProofPages(context: Context, fullUrl: String): List<Bitmap> {
    // The fixed name means each PDF preview overwrites the previous cached copy.
    val tempFile = File(context.cacheDir, "proof_temp.pdf")
    val client = okhttp3.OkHttpClient()
    val req = okhttp3.Request.Builder().url(fullUrl).build()
    val resp = client.newCall(req).execute()
    resp.body?.byteStream()?.use { input ->
        tempFile.outputStream().use { output ->
            input.copyTo(output)
        }
    }
    val converter = PdfBitmapConverter(context)
    return converter.pdfToBitmaps(Uri.fromFile(tempFile))
}

/**
 * Downloads the statement and shows it: a PDF as rendered pages, an image as one bitmap, anything
 * else as unsupported. Then loads the property's payment QR codes.
 */
internal suspend fun loadSoaFile(
    context: Context,
    url: String,
    propertyUuid: String,
    pdfBitmapConverter: PdfBitmapConverter,
    propertyQrs: MutableState<List<QRCode>>,
    renderedPages: MutableState<List<Bitmap>>,
    imageBitmap: MutableState<Bitmap?>,
    unsupportedFile: MutableState<Boolean>
) {
    val resp = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute()
    val contentType = resp.header("Content-Type").orEmpty()
    val bytes = resp.body?.bytes() ?: ByteArray(0)
    when {
        contentType.contains("pdf") || url.lowercase().endsWith(".pdf") -> {
            val tempFile = File(context.cacheDir, "soa_temp.pdf")
            tempFile.writeBytes(bytes)
            renderedPages.value = pdfBitmapConverter.pdfToBitmaps(Uri.fromFile(tempFile))
        }
        contentType.startsWith("image") -> imageBitmap.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        else -> unsupportedFile.value = true
    }
    propertyQrs.value = RetrofitInstance.property(context).getPropertyInfo(propertyUuid).qr_codes ?: emptyList()
}
