/*
 * Downloads the file at fileUrl into a cache file, turns it into page bitmaps with
 * PdfBitmapConverter, and shows the pages, an error card or a spinner, depending on which state is
 * set. The overlay content gets showFile and closes the viewer by setting it false, which an
 * effect turns into navigateUp. The top bar action is separate from this: it asks the system
 * DownloadManager to save the same URL into the public Downloads folder.
 */
package net.lorrodor.cyneria.pages

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.components.ImageTopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * Shows one file of a work permit (a PDF page by page, or an image) from its full URL. The close
 * button of the file or error card leaves the viewer, and the top bar downloads the file.
 */
@Destination
@Composable
fun WorkPermitFileViewerPage(destinationsNavigator: DestinationsNavigator, fileUrl: String, fileName: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val bitmaps = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val showFile = remember { mutableStateOf(true) }

    LaunchedEffect(fileUrl) {
        try {
            // One fixed cache file is reused, so each opening overwrites the previous download.
            val file = File(context.cacheDir, "work_permit_file_temp")
            // The network copy runs on the IO dispatcher, and rendering then continues on the
            // effect's own dispatcher.
            withContext(Dispatchers.IO) { downloadFile(fileUrl, file) }
            val pages = PdfBitmapConverter(context).uriToBitmaps(Uri.fromFile(file))
            // An empty page list counts as a failure, so the error card replaces the spinner
            // instead of it spinning forever.
            if (pages.isEmpty()) throw IOException("Failed to read PDF or Image")
            bitmaps.value = pages
        } catch (e: Exception) {
            Log.e("WORK_PERMIT_FILE", "Error loading $fileUrl", e)
            // The user sees only the file name, while the URL and cause go to the log.
            error.value = "Failed to load $fileName."
        }
    }
    // showFile starts true, so this does nothing until an overlay's close button sets it false,
    // which then leaves the viewer once.
    LaunchedEffect(showFile.value) {
        if (!showFile.value) destinationsNavigator.navigateUp()
    }

    Scaffold(
        topBar = {
            ImageTopBar(onBackPressed = { destinationsNavigator.navigateUp() }, title = fileName, onClick = {
                try {
                    // A second, system-managed download of the same URL, saved under fileName in
                    // public Downloads. The cached copy is not reused.
                    val request = DownloadManager.Request(Uri.parse(fileUrl))
                        .setTitle(fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                    // The toast follows enqueue at once, before the download has finished.
                    showDownloadedToast(context, fileName)
                } catch (e: Exception) {
                    showDownloadFailedToast(context, e)
                }
            })
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Loaded pages take precedence, then an error, and only when neither is set does the
            // spinner show.
            when {
                bitmaps.value.isNotEmpty() -> Card(
                    modifier = Modifier.fillMaxWidth(0.95f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    with(OverlayBitmapsContent(theme, bitmaps, showFile)) { invoke() }
                }
                error.value != null -> Card(
                    modifier = Modifier.fillMaxWidth(0.8f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    with(OverlayErrorContent(theme, error, showFile)) { invoke() }
                }
                else -> CircularProgressIndicator(color = theme.primary)
            }
        }
    }
}
