/*
 * Fetches a property's QR codes, turns each image into a Bitmap and shows them one at a time with
 * wrapping arrows, while the top bar action hands the current code's image to the system
 * DownloadManager. QRDetailPage keeps remembered state for the API entries, the decoded bitmaps,
 * the current index and a loading flag. Its effect fills the entries, decodes images on the IO
 * dispatcher, then clears the flag, and the body picks spinner, empty text or card from that
 * state. The same three-way URL rule is written out in each fetch and download path, so a change
 * to it must be made in all of them.
 */
package net.lorrodor.cyneria.pages

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.cyneria.cyneria.destinations.destinations.BillsPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.ImageTopBar
import net.lorrodor.cyneria.dataclasses.QRCode
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads each QR image with a blocking OkHttp call, one after another, so it has to run off the
 * main thread. Entries whose request throws (logged) or whose body does not decode are dropped, so
 * the result can be shorter than propertyQrs and positions need not line up.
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
                // For example, "qr/rent.png" becomes BASE_DOMAIN + "/storage/qr/rent.png" and
                // "/files/a.png" becomes BASE_DOMAIN + "/files/a.png"; an "https" URL also matches
                // this first branch.
                qr.qr_code.startsWith("http") -> qr.qr_code
                qr.qr_code.startsWith("/") -> RetrofitInstance.BASE_DOMAIN + qr.qr_code
                else -> RetrofitInstance.BASE_DOMAIN + "/storage/" + qr.qr_code
            }

            val request = Request.Builder()
                .url(url)
                .build()

            val response = client.newCall(request).execute()
            // A missing body and an undecodable stream both leave bitmap null; use closes the
            // stream after decoding.
            val bitmap = response.body?.byteStream()?.use { stream ->
                BitmapFactory.decodeStream(stream)
            }
            if (bitmap != null) loadedBitmaps.add(bitmap)

        } catch (e: Exception) {
            Log.e("QR_IMAGE", "Failed to load: ${e.message}")
        }
    }

    // Assigned once after the loop, so observers get the whole list at once rather than partial
    // updates.
    qrBitmaps.value = loadedBitmaps
}

@Composable
fun QRDetailPage(
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    val propertyQrs = remember { mutableStateOf<List<QRCode>>(emptyList()) }
    // Holds only the images that loaded, so its size drives the counter and the arrow wrap-around.
    val qrBitmaps = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val currentQrIndex = remember { mutableStateOf(0) }

    val isLoading = remember { mutableStateOf(true) }

    // Runs when the page enters composition and again whenever propertyUuid changes, cancelling
    // the previous run.
    LaunchedEffect(propertyUuid) {
        try {
            val body = RetrofitInstance.property(context).getPropertyInfo(propertyUuid)
            // A null qr_codes field is treated as no codes, which ends in the "No QR available"
            // text.
            propertyQrs.value = body.qr_codes ?: emptyList()

            // Blocking reads run on the IO dispatcher, and the list is assigned in one go after
            // every image has been tried.
            withContext(Dispatchers.IO) {
                // mapNotNull drops entries whose fetch threw or whose stream did not decode, so
                // failures shrink the list instead of leaving gaps.
                qrBitmaps.value = propertyQrs.value.mapNotNull { qr ->
                    try {
                        val imageUrl = when {
                            qr.qr_code.startsWith("http") -> qr.qr_code
                            qr.qr_code.startsWith("/") -> RetrofitInstance.BASE_DOMAIN + qr.qr_code
                            else -> RetrofitInstance.BASE_DOMAIN + "/storage/" + qr.qr_code
                        }

                        val connection = java.net.URL(imageUrl).openConnection()
                        // Ten-second limits on connecting and on each read, so a stalled server
                        // cannot block the loop without end.
                        connection.connectTimeout = 10_000
                        connection.readTimeout = 10_000

                        val input = connection.getInputStream()
                        BitmapFactory.decodeStream(input)
                    } catch (e: Exception) {
                        Log.e("QR_LOAD", "Failed to load QR: ${e.message}")
                        null
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("QR_PAGE", "Failed to load QRs: ${e.message}")
        } finally {
            // Cleared in finally so the spinner goes away whether the fetch succeeded or threw.
            isLoading.value = false
        }
    }

    // Back navigates to the bills page for the same property rather than popping; the top bar
    // action downloads the entry at currentQrIndex, and getOrNull turns it into a no-op when that
    // index has no entry.
    Scaffold(
        topBar = {
            ImageTopBar(
                onBackPressed = { nav.navigate(BillsPageDestination(propertyUuid = propertyUuid)) },
                title = "Payment Qr's",
                onClick = {
                    propertyQrs.value.getOrNull(currentQrIndex.value)?.let {
                        downloadCurrentQr(context, it)
                    }
                }
            )
        }
    ) { padding ->

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {

            // Branch order matters: loading wins over empty, so the empty text only appears after
            // the effect has finished.
            when {
                isLoading.value -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                qrBitmaps.value.isEmpty() -> {
                    Text(
                        "No QR available",
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                else -> {
                    Card(
                        modifier = Modifier.align(Alignment.Center),
                        colors = CardDefaults.cardColors(containerColor = theme.primary)
                    ) {
                        Column(
                            modifier = Modifier.padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "Scan QR to pay",
                                style = MaterialTheme.typography.bodyLarge
                            )

                            Spacer(Modifier.height(12.dp))

                            // Indexes qrBitmaps directly; the arrows below keep currentQrIndex
                            // within 0..lastIndex of this list.
                            Image(
                                bitmap = qrBitmaps.value[currentQrIndex.value].asImageBitmap(),
                                contentDescription = "Payment QR",
                                modifier = Modifier.size(250.dp)
                            )
                            Spacer(Modifier.height(12.dp))

                            // The counter is 1-based: index 0 of 3 bitmaps reads "1 / 3".
                            Text(
                                text = "${currentQrIndex.value + 1} / ${qrBitmaps.value.size}",
                                style = MaterialTheme.typography.bodySmall
                            )

                            Spacer(Modifier.height(8.dp))

                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Steps back with wrap-around: with 3 bitmaps, index 0 goes to 2,
                                // otherwise down by one.
                                IconButton(
                                    onClick = {
                                        currentQrIndex.value =
                                            if (currentQrIndex.value == 0)
                                                qrBitmaps.value.lastIndex
                                            else currentQrIndex.value - 1
                                    }
                                ) {
                                    Icon(Icons.Default.KeyboardArrowLeft, null)
                                }

                                Text(
                                    text = propertyQrs.value[currentQrIndex.value].label ?: "",
                                    modifier = Modifier.padding(horizontal = 8.dp)
                                )

                                // Steps forward with wrap-around: with 3 bitmaps, index 2 goes
                                // back to 0.
                                IconButton(
                                    onClick = {
                                        currentQrIndex.value =
                                            if (currentQrIndex.value == qrBitmaps.value.lastIndex)
                                                0
                                            else currentQrIndex.value + 1
                                    }
                                ) {
                                    Icon(Icons.Default.KeyboardArrowRight, null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/* ================================
   ⬇️ Download current QR only
================================ */
private fun downloadCurrentQr(context: Context, qr: QRCode) {
    // Any failure while building or enqueuing the request is only logged, so the user sees no
    // error on screen.
    try {
        val imageUrl = when {
            qr.qr_code.startsWith("http") ->
                qr.qr_code

            qr.qr_code.startsWith("/") ->
                RetrofitInstance.BASE_DOMAIN + qr.qr_code

            else ->
                RetrofitInstance.BASE_DOMAIN + "/storage/" + qr.qr_code
        }

        // Whitespace runs become single underscores and the result is lowercased, so "Main Rent"
        // gives "main_rent"; a null label falls back to "payment_qr".
        val safeLabel = qr.label
            ?.replace("\\s+".toRegex(), "_")
            ?.lowercase()
            ?: "payment_qr"

        // The millisecond timestamp keeps repeated downloads of one code from sharing a name; the
        // .png suffix is fixed whatever the server returns.
        val fileName = "${safeLabel}_${System.currentTimeMillis()}.png"

        // Shows a notification during and after the download, allows metered and roaming networks,
        // and saves into the public Downloads directory.
        val request = DownloadManager.Request(Uri.parse(imageUrl))
            .setTitle("Downloading QR Code")
            .setDescription("Saving payment QR")
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            )

        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // enqueue returns at once and the system service does the download in the background, so
        // success is not known here.
        downloadManager.enqueue(request)

    } catch (e: Exception) {
        Log.e("QR_DOWNLOAD", "Download failed: ${e.message}")
    }
}
