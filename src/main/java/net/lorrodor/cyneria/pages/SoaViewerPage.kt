/*
 * Shows one statement of account and manages the proof of payment attached to it. Two effects run
 * when the page is composed: one keyed on the statement id fetches any existing proof, and one
 * keyed on the statement URL downloads the statement. Both do their network work on the IO
 * dispatcher and write the results into remembered MutableState values, and the body's `when`
 * chooses what to show from those values. A file picked from the system content picker opens a
 * confirmation dialog, and the confirm button receives the coroutine scope and all the proof
 * states. uploadProof sends the file as multipart and fills the same proof states that the overlay
 * viewer reads.
 */
package net.lorrodor.cyneria.pages

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.cyneria.cyneria.destinations.destinations.BillsPageDestination
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.ImageTopBar
import net.lorrodor.cyneria.dataclasses.ProofOfPayment
import net.lorrodor.cyneria.dataclasses.QRCode
import net.lorrodor.cyneria.dataclasses.SOACyneria
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * propertyUuid goes into every proof request and into back navigation, and soa supplies the id,
 * URL and description. All state below is remembered, so it survives recomposition but starts
 * empty each time the page enters composition.
 */
@Composable
fun SoaViewerPage(nav: DestinationsNavigator, propertyUuid: String, soa: SOACyneria) {
    val context = LocalContext.current
    // A single converter instance is kept for the page and is passed to loadSoaFile for rendering
    // the statement PDF.
    val pdfBitmapConverter = remember { PdfBitmapConverter(context) }
    val theme = SubdomainColors.getTheme(context)
    // Only one of renderedPages, imageBitmap and unsupportedFile is normally set by loadSoaFile,
    // and the body checks them in that order.
    val renderedPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val imageBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val unsupportedFile = remember { mutableStateOf(false) }
    // isLoading covers only the statement download; the proof has its own flag, isProofLoading.
    val isLoading = remember { mutableStateOf(false) }
    val showQrOverlay = remember { mutableStateOf(false) }
    // propertyQrs is filled with the property's qr_codes at the end of loadSoaFile, or with an
    // empty list when the server returns none.
    val propertyQrs = remember { mutableStateOf<List<QRCode>>(emptyList()) }

    // Upload states
    val selectedFileUri = remember { mutableStateOf<Uri?>(null) }
    // The picker callback sets this flag, and the dialog appears only when a URI has also been
    // stored.
    val showUploadConfirm = remember { mutableStateOf(false) }
    val showProofOverlay = remember { mutableStateOf(false) }
    // Holds the proof record from the initial lookup or from the upload response. The ending of
    // its full_url decides whether the overlay reads proofPages or proofBitmap.
    val uploadedProof = remember { mutableStateOf<ProofOfPayment?>(null) }
    val proofBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // A PDF proof is rendered into proofPages and an image proof into proofBitmap. The overlay
    // shows only the first PDF page.
    val proofPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val isProofLoading = remember { mutableStateOf(false) }

    // This scope belongs to the composition, so an upload started from the confirm button is
    // cancelled if the page leaves the screen.
    val scope = rememberCoroutineScope()

    // The effect runs once for each statement id and restarts if the id changes. When the lookup
    // returns null, nothing is stored and the overlay cannot open.
    LaunchedEffect(soa.id) {
        isProofLoading.value = true
        try {
            val soaService = RetrofitInstance.cyneriaSoa(context)
            val existingProof = soaService.getProofOfPayment(
                type = "owner",
                property_uuid = propertyUuid,
                id = soa.id
            )

            // Logs "null" when no proof exists yet.
            Log.d("EXISTING PROOF URL", existingProof?.full_url.toString())

            existingProof?.let { proofResponse ->
                uploadedProof.value = proofResponse
                // The check ignores case, so ".../Receipt.PDF" takes the PDF branch. A URL such as
                // ".../r.pdf?v=1" does not end in ".pdf" and is treated as an image.
                if (proofResponse.full_url.lowercase().endsWith(".pdf")) {
                    // The loaders call OkHttp's blocking execute(), so they must run off the main
                    // thread.
                    proofPages.value = withContext(Dispatchers.IO) {
                        loadProofPages(context, proofResponse.full_url)
                    }
                } else {
                    val bmp = withContext(Dispatchers.IO) {
                        loadProofBitmap(proofResponse.full_url)
                    }
                    // A null bitmap means either an HTTP error or bytes that BitmapFactory could
                    // not decode. In both cases proofBitmap keeps its previous value.
                    if (bmp != null) {
                        proofBitmap.value = bmp
                        Log.d("PROOF_BITMAP", "Loaded bitmap: ${proofBitmap.value != null}")
                    } else {
                        Log.e("PROOF_LOAD_ERROR", "Bytes null or download failed")
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged; the page still works without a proof.
            Log.e("PROOF_LOAD_ERROR", e.toString())
        } finally {
            // Runs in finally so the overlay spinner never stays on after an error.
            isProofLoading.value = false
        }
    }

    // Copying the URL into a local val lets the null check below smart-cast it to String inside
    // the effect.
    val soaUrl = soa.url
    // With a null URL nothing loads and no spinner shows. Every branch of the body's `when` is
    // then false, so the content area stays blank.
    LaunchedEffect(soaUrl) {
        if (soaUrl != null) {
            isLoading.value = true
            try {
                withContext(Dispatchers.IO) {
                    loadSoaFile(
                        context = context,
                        url = soaUrl,
                        propertyUuid = propertyUuid,
                        pdfBitmapConverter = pdfBitmapConverter,
                        propertyQrs = propertyQrs,
                        renderedPages = renderedPages,
                        imageBitmap = imageBitmap,
                        unsupportedFile = unsupportedFile
                    )
                }
            } catch (e: Exception) {
                // This also catches a failed QR lookup, which runs after rendering. Pages that
                // were already rendered still win over this flag, because the body checks them
                // first.
                Log.e("SOA_ERROR", "Error loading SOA: ${e.message}")
                unsupportedFile.value = true
            } finally {
                isLoading.value = false
            }
        }
    }

    // File picker launcher
    val uploadLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // A cancelled picker returns null and leaves the state unchanged.
            selectedFileUri.value = uri
            showUploadConfirm.value = true
        }
    }

    // Runs on every recomposition, not only once.
    Log.d("SOA_URL",soa.url.toString())
    // Takes the last path segment, so ".../files/soa_123.pdf" gives "soa_123.pdf". A null URL
    // gives "Statement of Account".
    val fileName = remember(soa.url) {
        soa.url?.substringAfterLast("/") ?: "Statement of Account"
    }

    // The top bar's back action navigates to the bills page for the same property. Its click
    // action hands the original URL to the system DownloadManager, which saves the file into the
    // public Downloads folder and shows a completion notification.
    Scaffold(modifier = Modifier
        .fillMaxSize(), containerColor = Color(0xFFF9F7FB), topBar = {
        ImageTopBar(
            onBackPressed = { nav.navigate(BillsPageDestination(propertyUuid = propertyUuid)) },
            title = soa.description,
            onClick = {
                // Determine file extension based on type
                val fileExtension = when {
                    // The extension follows what was actually rendered. Rendered PDF pages give
                    // "<fileName>.pdf", and nothing rendered gives "<fileName>.file"; a fileName
                    // that already has an extension is saved as it is.
                    renderedPages.value.isNotEmpty() -> "pdf"
                    // Any decoded image gets "jpg", whatever its real format, when the file name
                    // has no dot.
                    imageBitmap.value != null -> "jpg"
                    else -> "file"
                }

                // Create download request; with a null URL there is nothing to download.
                val request = DownloadManager.Request(Uri.parse(soa.url ?: return@ImageTopBar))
                    .setTitle(fileName)
                    .setDescription("Downloading $fileName...")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, if ('.' in fileName) fileName else "$fileName.$fileExtension")
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)

                val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)

                Toast.makeText(context, "Downloading $fileName...", Toast.LENGTH_SHORT).show()
            }
        )

    }, bottomBar = {
        SoaViewerPageBottomBar(theme, uploadLauncher, nav, propertyUuid, uploadedProof, showProofOverlay)()
    }) { padding ->

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Checked in priority order: the spinner, then the PDF pages, then a single image,
            // then the unsupported message.
            when {
                isLoading.value -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

                // Every page goes into one scrolling column, and each page keeps its own zoom
                // state.
                renderedPages.value.isNotEmpty() -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                            .padding(bottom = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // These remembered values live only while the item stays composed. A page
                        // scrolled far out of view can return at scale 1 with no offset.
                        items(renderedPages.value) { pageBitmap ->
                            // Per-page zoom/pan states
                            val scale = remember { mutableStateOf(1f) }
                            val offsetX = remember { mutableStateOf(0f) }
                            val offsetY = remember { mutableStateOf(0f) }

                            Image(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color.White)
                                    // Zoom multiplies into the running scale on every gesture
                                    // event, e.g. two pinches of 1.5 give 2.25. Pan deltas add
                                    // to the offsets in pixels, and only once zoomed in, so a
                                    // one-finger drag at scale 1 scrolls the list.
                                    .transformable(rememberTransformableState { zoom, pan, _ ->
                                        scale.value = scale.value * zoom
                                        // Pan deltas are added without regard to scale and without
                                        // any bound.
                                        offsetX.value += pan.x
                                        offsetY.value += pan.y
                                    }, canPan = { scale.value > 1f })
                                    .graphicsLayer(
                                        scaleX = scale.value,
                                        scaleY = scale.value,
                                        translationX = offsetX.value,
                                        translationY = offsetY.value
                                    ),
                                bitmap = pageBitmap.asImageBitmap(),
                                contentDescription = "Image Preview",
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                }

                // A single image is shown fitted, with no zoom or pan.
                imageBitmap.value != null -> {
                    Image(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White),
                        bitmap = imageBitmap.value!!.asImageBitmap(),
                        contentDescription = "Image Preview",
                        contentScale = ContentScale.Fit
                    )
                }

                // Reached on a non-image, non-PDF content type and on any load exception.
                unsupportedFile.value -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "⚠️ This file type can’t be previewed.\nYou can still download it below.",
                            color = Color.Gray,
                            style = MaterialTheme.typography.titleMedium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    /** Upload confirmation dialog **/
    if (showUploadConfirm.value && selectedFileUri.value != null) {
        // Dismissing hides the dialog but keeps selectedFileUri. The next pick replaces it and
        // reopens the dialog.
        AlertDialog(
            onDismissRequest = { showUploadConfirm.value = false },
            confirmButton = {
                SoaViewerPageConfirmButton(
                    scope, context, soa, propertyUuid, showUploadConfirm, selectedFileUri,
                    uploadedProof, isProofLoading, proofPages, proofBitmap
                )
            },
            dismissButton = {
                TextButton(onClick = { showUploadConfirm.value = false }) { Text("Cancel") }
            },
            title = { Text("Upload Proof of Payment") },
            text = { Text("Upload this file?") }
        )
    }

    /** Overlay viewer for existing uploaded proof **/
    if (showProofOverlay.value && uploadedProof.value != null) {
        // Drawn after the Scaffold, so the translucent black layer covers the whole page,
        // including both bars.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xAA000000)),
            contentAlignment = Alignment.Center
        ) {
            // The spinner shows while the initial lookup or a post-upload fetch is running.
            if (isProofLoading.value) {
                CircularProgressIndicator(color = Color.White)
            } else {
                // Zoom/pan states
                val scale = remember { mutableStateOf(1f) }
                val offsetX = remember { mutableStateOf(0f) }
                val offsetY = remember { mutableStateOf(0f) }

                // Gesture detection for zoom and pan
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // Unlike the page list, zoom is clamped here: at scale 4, a pinch of
                            // 1.5 gives 6, which is cut to 5. Pan is not limited.
                            detectTransformGestures { _, pan, zoom, _ ->
                                scale.value = (scale.value * zoom).coerceIn(1f, 5f) // limit zoom
                                offsetX.value += pan.x
                                offsetY.value += pan.y
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The `!!` holds because the overlay condition already checked that
                    // uploadedProof is non-null. The same ".pdf" test as the loaders picks the
                    // branch.
                    if (uploadedProof.value!!.full_url.lowercase().endsWith(".pdf")) {
                        // PDF: show first page
                        if (proofPages.value.isNotEmpty()) {
                            Image(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .graphicsLayer(
                                        scaleX = scale.value,
                                        scaleY = scale.value,
                                        translationX = offsetX.value,
                                        translationY = offsetY.value
                                    ),
                                bitmap = proofPages.value.first().asImageBitmap(),
                                contentDescription = "Uploaded Proof PDF",
                                contentScale = ContentScale.Fit
                            )
                        } else {
                            // Shown when the PDF download or render produced no pages.
                            Text(
                                "Unable to preview PDF",
                                modifier = Modifier.align(Alignment.Center),
                                color = Color.White
                            )
                        }
                    } else {
                        // Image
                        proofBitmap.value?.let { bmp ->
                            Image(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .graphicsLayer(
                                        scaleX = scale.value,
                                        scaleY = scale.value,
                                        translationX = offsetX.value,
                                        translationY = offsetY.value
                                    ),
                                bitmap = bmp.asImageBitmap(),
                                contentDescription = "Uploaded Proof Image",
                                contentScale = ContentScale.Fit
                            )
                        }
                    }

                    // Close button
                    IconButton(
                        onClick = { showProofOverlay.value = false },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                    ) {
                        // Closing only hides the overlay; the loaded proof is kept for the next
                        // open.
                        Text("X")
                    }
                }
            }
        }
    }
}

/**
 * Reads the picked file fully into memory, works out its MIME type and extension, posts it as the
 * "attachment" part with the statement id, and then loads the returned file for the overlay.
 * selectedFileUri must be non-null, because it is dereferenced with `!!`.
 */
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
    // Any exception from reading, uploading or the toast is logged and reported as "Upload failed"
    // with the exception message.
    try {
        var retry = true
        var attempts = 0

        while (retry && attempts < 3) {
            attempts++
            retry = false

            // When the resolver returns a null stream, bytes is null and the function returns with
            // no toast at all.
            val inputStream = context.contentResolver.openInputStream(selectedFileUri.value!!)
            val bytes = inputStream?.readBytes()
            inputStream?.close()
            if (bytes == null) return

            // ---- MIME handling ----
            var mime = context.contentResolver.getType(selectedFileUri.value!!)
            // The provider's own type is used first. Otherwise the extension in the URI string is
            // mapped, so a URI ending "photo.jpg" gives "image/jpeg". If neither works, the type
            // is "application/octet-stream".
            if (mime == null) {
                val ext = MimeTypeMap.getFileExtensionFromUrl(selectedFileUri.value.toString())
                mime = if (ext.isNullOrBlank()) "application/octet-stream"
                else MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
            }

            // The extension is derived from the MIME type first, so "application/pdf" gives "pdf".
            // It then falls back to the URI's extension, and finally to "dat".
            val ext = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mime)
                ?: MimeTypeMap.getFileExtensionFromUrl(selectedFileUri.value.toString())?.ifEmpty { null }
                ?: "dat"

            // Names the part "proof_<millis>.<ext>", so each upload sends a different file name.
            val filename = "proof_${System.currentTimeMillis()}.${ext}"

            // ---- Multipart ----
            val attachmentPart = MultipartBody.Part.createFormData(
                name = "attachment",
                filename = filename,
                body = bytes.toRequestBody(mime.toMediaTypeOrNull())
            )

            // The statement id is sent as its own text/plain part next to the file.
            val soaIdBody = soa.id.toString().toRequestBody("text/plain".toMediaTypeOrNull())

            val cyneriaService = RetrofitInstance.cyneriaSoa(context)
            val response = cyneriaService.uploadProofOfPayment(
                "owner",
                propertyUuid,
                soaIdBody,
                attachmentPart
            )

            // A null response clears uploadedProof, and the overlay then cannot open.
            uploadedProof.value = response

            // Load uploaded file based on type

            // --- AFTER successful upload ---
            val fullUrl = response?.full_url ?: ""
            // A blank or missing URL skips the preview fetch, but the success toast still shows.
            if (fullUrl.isNotBlank()) {
                isProofLoading.value = true
                try {
                    val isPdf = fullUrl.lowercase().endsWith(".pdf")
                    if (!isPdf) {
                        // A failed image load keeps the previous proofBitmap. The PDF branch
                        // always clears it, so only the pages remain.
                        val bmp = withContext(Dispatchers.IO) { loadProofBitmap(fullUrl) }
                        bmp?.let { proofBitmap.value = it }
                    } else {
                        val pages = withContext(Dispatchers.IO) { loadProofPages(context, fullUrl) }
                        proofPages.value = pages
                        proofBitmap.value = null
                    }
                } catch (e: Exception) {
                    Log.e("PROOF_LOAD_ERROR", "After upload fetch failed: $e")
                } finally {
                    // Resets in finally so the overlay leaves its spinner even when the fetch
                    // throws.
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

/**
 * Makes one blocking GET with a new client. It must be called off the main thread, as both callers
 * do through Dispatchers.IO.
 */
internal suspend fun loadProofBitmap(fullUrl: String): Bitmap? {
    val client = okhttp3.OkHttpClient()
    val request = okhttp3.Request.Builder().url(fullUrl).build()
    val resp = client.newCall(request).execute()
    // Any non-2xx status returns null after the response is closed.
    if (!resp.isSuccessful) {
        Log.e("PROOF_LOAD_ERROR", "HTTP error: ${resp.code}")
        resp.close()
        return null
    }
    val bytes = resp.body?.bytes()
    // BitmapFactory returns null for bytes it cannot decode, so the result is null in that case
    // too.
    return bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}

/**
 * Streams the response body into a fixed cache file, proof_temp.pdf, which each call overwrites,
 * and then renders that file with a new converter.
 */
internal suspend fun loadProofPages(context: Context, fullUrl: String): List<Bitmap> {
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
    // One blocking request with a new client. A missing Content-Type header becomes "", which
    // later checks treat as neither PDF nor image.
    val resp = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute()
    val contentType = resp.header("Content-Type").orEmpty()
    // A missing body becomes an empty array, so later steps still run.
    val bytes = resp.body?.bytes() ?: ByteArray(0)
    when {
        // Either signal is enough: a header of "application/pdf", or a URL ending ".PDF" in any
        // case. The bytes are written to a fixed cache file, soa_temp.pdf, before rendering.
        contentType.contains("pdf") || url.lowercase().endsWith(".pdf") -> {
            val tempFile = File(context.cacheDir, "soa_temp.pdf")
            tempFile.writeBytes(bytes)
            renderedPages.value = pdfBitmapConverter.pdfToBitmaps(Uri.fromFile(tempFile))
        }
        contentType.startsWith("image") -> imageBitmap.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        else -> unsupportedFile.value = true
    }
    // The QR lookup runs only after the display state is set. If it throws, the exception reaches
    // the caller's catch.
    propertyQrs.value = RetrofitInstance.property(context).getPropertyInfo(propertyUuid).qr_codes ?: emptyList()
}
