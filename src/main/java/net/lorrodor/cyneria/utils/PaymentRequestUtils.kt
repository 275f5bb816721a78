package net.lorrodor.cyneria.utils

import android.content.Context
import android.net.Uri
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun String.toPlainBody() =
    this.toRequestBody("text/plain".toMediaTypeOrNull())

fun Int.toPlainBody() = this.toString().toPlainBody()

/**
 * Each id becomes its own "bills[]" form field, so three ids send three parts under one name and
 * an empty list sends none.
 */
fun billsToParts(bills: List<Int>): List<MultipartBody.Part> =
    bills.map { id ->
        MultipartBody.Part.createFormData("bills[]", id.toString())
    }

fun uriToFile(context: Context, uri: Uri): File {
    // The !! throws NullPointerException when the resolver returns no stream for the URI.
    val inputStream = context.contentResolver.openInputStream(uri)!!
    // Each call creates a new, uniquely named file.
    val file = File.createTempFile("proof_", ".jpg", context.cacheDir)
    // The nested use blocks close both streams after the copy, even when the copy throws.
    file.outputStream().use { out -> inputStream.use { it.copyTo(out) } }
    return file
}

/** file as the form's image part [name]. */
fun imagePart(name: String, file: File): MultipartBody.Part =
    MultipartBody.Part.createFormData(name, file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))

fun proofToParts(files: List<File>): List<MultipartBody.Part> =
    files.map { file ->
        MultipartBody.Part.createFormData(
            "proof_of_payment[]",
            file.name,
            file.asRequestBody("image/*".toMediaTypeOrNull())
        )
    }
