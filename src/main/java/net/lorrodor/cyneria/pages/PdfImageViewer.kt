/*
 * Shows a remote file inside the app. A keyed effect downloads the URL on the IO dispatcher into a
 * cache temp file and sorts it by the Content-Type header or the file's extension. PDFs become a
 * list of page bitmaps through PdfBitmapConverter, and images become a single decoded bitmap.
 * Anything else sets the fallback flags. The screen body reads those remembered state values and
 * shows the first branch that applies. Separately, the top bar's click action asks the system
 * DownloadManager to fetch the same URL again into the public Downloads folder.
 */
package net.lorrodor.cyneria.pages

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.components.ImageTopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * PDF / image viewer.
 * Fetches the file via OkHttp, renders PDFs page by page or shows a zoomable image,
 * and falls back to a WebView for other content types.
 */

@SuppressLint("UseKtx")
@Destination
@Composable
fun PdfImageViewerPage(url: String, title: String, nav: DestinationsNavigator) {
    val context = LocalContext.current
    val colorScheme = SubdomainColors.getTheme(context)
    // Remembered without keys, so one converter is reused for every URL this composition loads.
    val pdfBitmapConverter = remember { PdfBitmapConverter(context) }

    // A non-empty list means PDF mode. This list, imageBitmap and the flags below are assigned
    // from inside the IO block of the effect.
    var renderedPages by remember { mutableStateOf(listOf<Bitmap>()) }
    var imageBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var unsupported by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(true) }
    var showWebViewFallback by remember { mutableStateOf(false) }

    // Download the file using OkHttp
    LaunchedEffect(url) {
        // These flags and the previous file's pages and bitmap are remembered across url changes,
        // so they are reset before each new load.
        isLoading = true
        unsupported = false
        showWebViewFallback = false
        renderedPages = emptyList()
        imageBitmap = null
        try {
            withContext(Dispatchers.IO) {
                // A new client is built on each load and is not shared with the rest of the app.
                val client = OkHttpClient()
                val request = Request.Builder().url(url)

                // execute() is a blocking call, which is why the whole load runs inside
                // withContext(Dispatchers.IO).
                val resp = client.newCall(request.build()).execute()
                // Any non-2xx status closes the response and throws; the catch below turns on the
                // WebView fallback.
                if (!resp.isSuccessful) { resp.close(); throw Exception("HTTP ${resp.code}") }
                // A missing header becomes an empty string, so both content-type tests fail and
                // only the extension tests can pick PDF or image.
                val contentType = resp.header("Content-Type") ?: ""

                // Write to temp file
                val tmpFile = File.createTempFile("viewer_", null, context.cacheDir)
                // With a null body nothing is copied, and the temp file stays empty.
                resp.body?.byteStream()?.use { ins ->
                    tmpFile.outputStream().use { outs -> ins.copyTo(outs) }
                }

                // PDF is tested before image, so a response typed "application/pdf" renders as
                // pages even if another rule would also match.
                if (contentType.contains("pdf", ignoreCase = true) || tmpFile.extension.equals("pdf", ignoreCase = true)) {
                    // The converter reads the temp file through a file Uri and returns the pages
                    // in order. The result replaces the whole list.
                    renderedPages = pdfBitmapConverter.pdfToBitmaps(Uri.fromFile(tmpFile))
                    imageBitmap = null
                } else if (contentType.startsWith("image", ignoreCase = true) || Regex("jpg|jpeg|png|webp", RegexOption.IGNORE_CASE).matches(tmpFile.extension)) {
                    // The whole file is read into memory before decoding.
                    val bytes = tmpFile.readBytes()
                    imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    renderedPages = emptyList()
                    // An image the decoder cannot read falls back to the WebView too.
                    if (imageBitmap == null) {
                        unsupported = true
                        showWebViewFallback = true
                    }
                } else {
                    // Unknown type -> fallback to WebView
                    unsupported = true
                    showWebViewFallback = true
                }
                // The pages or bitmap are in memory now, so the downloaded copy is not needed.
                tmpFile.delete()
            }
        } catch (e: Exception) {
            // Only the exception's toString is logged, not its stack trace.
            Log.e("PdfImageViewer", "preview failed: $e")
            unsupported = true
            showWebViewFallback = true
        } finally {
            // Runs after success and after failure alike, so the spinner always gives way to one
            // of the other branches.
            isLoading = false
        }
    }

    val fileName = remember(url) { url.substringAfterLast('/') }

    Scaffold(
        topBar = {
            ImageTopBar(onBackPressed = { nav.navigateUp() }, title = title, onClick = {
                try {
                    // A fileName with an extension is saved as it is, so ".../report.pdf" stays
                    // "report.pdf"; one without gets "$fileName.$ext", and with neither pages nor
                    // a bitmap the extension "file".
                    val ext = when {
                        renderedPages.isNotEmpty() -> "pdf"
                        imageBitmap != null -> "jpg"
                        else -> fileName.substringAfterLast('.', "file")
                    }
                    // This download is independent of the in-app fetch above. It requests the URL
                    // again and does not reuse the temp file.
                    val request = DownloadManager.Request(Uri.parse(url))
                        .setTitle(fileName)
                        .setDescription("Downloading $fileName")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, if ('.' in fileName) fileName else "$fileName.$ext")
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                    val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // The system service runs the download in the background and posts a
                    // notification when it completes.
                    dm.enqueue(request)
                } catch (e: Exception) { Log.e("PdfImageViewer", "Download failed: $e") }
            })
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Only the first true condition is shown, so order matters: while loading nothing else
            // appears, and PDF pages win over an image bitmap.
            when {
                isLoading -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                renderedPages.isNotEmpty() -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().background(Color.White),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Each page bitmap becomes one full-width item, and only items near the
                        // viewport are composed.
                        items(renderedPages) { bmp ->
                            Box(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                                Image(
                                    bitmap = bmp.asImageBitmap(),
                                    contentDescription = "PDF Page",
                                    modifier = Modifier.fillMaxWidth(),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                    }
                }
                // The zoom and pan state below is remembered inside this branch, so it resets to
                // 1x and no offset whenever the branch leaves composition.
                imageBitmap != null -> {
                    // zoomable image
                    var scale by remember { mutableStateOf(1f) }
                    var offsetX by remember { mutableStateOf(0f) }
                    var offsetY by remember { mutableStateOf(0f) }
                    // pointerInput(Unit) keeps one gesture detector for the branch's lifetime. The
                    // callback reads and writes the delegated state, so it always sees current
                    // values.
                    Box(modifier = Modifier.fillMaxSize().pointerInput(Unit) {
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale = (scale * zoom).coerceIn(1f, 5f)
                            // Pan offsets build up without limit and are in pixels, applied as
                            // translation.
                            offsetX += pan.x
                            offsetY += pan.y
                        }
                    }, contentAlignment = Alignment.Center) {
                        // The non-null assertion holds because this branch is entered only when
                        // imageBitmap != null.
                        Image(bitmap = imageBitmap!!.asImageBitmap(), contentDescription = "Image", modifier = Modifier
                            .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offsetX, translationY = offsetY)
                            .fillMaxWidth(), contentScale = ContentScale.Fit)
                    }
                }
                showWebViewFallback -> {
                    // final fallback: load the raw URL in a WebView
                    AndroidView(factory = { ctx -> WebView(ctx).apply { settings.javaScriptEnabled = true; settings.domStorageEnabled = true; settings.setBuiltInZoomControls(true); webViewClient = WebViewClient(); loadUrl(url) } }, modifier = Modifier.fillMaxSize())
                }
                unsupported -> {
                    Text(text = "Unable to preview this file", modifier = Modifier.align(Alignment.Center))
                }
            }
        }
    }
}
