package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.runtime.MutableState
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.QRCode
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches QR images in list order and publishes the decoded bitmaps in one assignment at the end.
 */
fun loadQrBitmaps(
    propertyQrs: MutableState<List<QRCode>>,
    qrBitmaps: MutableState<List<Bitmap>>
) {
    val client = OkHttpClient()
    val loadedBitmaps = mutableListOf<Bitmap>()

    propertyQrs.value.forEach { qr ->
        try {
            // Absolute URLs are used as is; other paths are resolved against the base domain
            val url = when {
                qr.qr_code.startsWith("http") -> qr.qr_code
                qr.qr_code.startsWith("/") -> RetrofitInstance.BASE_DOMAIN + qr.qr_code
                else -> RetrofitInstance.BASE_DOMAIN + "/storage/" + qr.qr_code
            }

            val request = Request.Builder()
                .url(url)
                .build()

            // execute() blocks until the response arrives, so downloads run one after another.
            val response = client.newCall(request).execute()
            val bitmap = response.body?.byteStream()?.use { stream ->
                BitmapFactory.decodeStream(stream)
            }
            // Undecodable bodies and failed requests are dropped, so this list can be shorter than
            // propertyQrs.
            if (bitmap != null) loadedBitmaps.add(bitmap)

        } catch (e: Exception) {
            Log.e("QR_IMAGE", "Failed to load: ${e.message}")
        }
    }

    qrBitmaps.value = loadedBitmaps
}
