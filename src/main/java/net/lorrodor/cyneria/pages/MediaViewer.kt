/*
 * Shows one or more media items described by a single string, letting the user page through them,
 * zoom images and download the current item. parseUrlToList turns the string into a list of
 * entries, and MediaViewer keeps the current position in Compose state keyed on that list. The
 * current entry is shown in a WebView when its URL ends in .pdf, and otherwise as a Glide image
 * with pinch zoom, pan and rotation. The top bar's action hands the current entry to the system
 * DownloadManager. The zoom state is keyed on the index, so it starts fresh on each item.
 */
package net.lorrodor.cyneria.pages

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import net.lorrodor.cyneria.components.ImageTopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import org.json.JSONArray

@OptIn(ExperimentalGlideComposeApi::class)
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun MediaViewer(
    title: String? = "Media Viewer",
    url: String? = null
) {
    // Logs the literal text "null" when no url was passed.
    Log.d("MEDIA URLS",url.toString())
    // Re-parsed on every recomposition, but the parsed list is compared by content, so re-parsing
    // the same string still counts as the same key below.
    val mediaUrls = parseUrlToList(url)

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    // The index resets to 0 only when the parsed list's contents change.
    var currentIndex by remember(mediaUrls) { mutableStateOf(0) }

    // With 3 entries, index 0 gives hasPrev false and hasNext true, and index 2 gives the reverse.
    // A single entry disables both buttons.
    val hasPrev = mediaUrls.size > 1 && currentIndex > 0
    val hasNext = mediaUrls.size > 1 && currentIndex < mediaUrls.lastIndex
    // Null when the list is empty, which also makes isPdf false and the download action do
    // nothing.
    val currentUrl = mediaUrls.getOrNull(currentIndex)
    // Only the trimmed, lowercased end of the string is checked, so "A.PDF" counts, but a query
    // string after ".pdf" does not.
    val isPdf = currentUrl?.trim()?.lowercase()?.endsWith(".pdf") == true

    // Null when no back-dispatcher owner is present, in which case the back action does nothing.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    Column(modifier = Modifier.fillMaxSize().background(theme.background)) {
        // Top bar with back and download actions
        ImageTopBar(
            onBackPressed = { backDispatcher?.onBackPressed() },
            title = title ?: "Media Viewer",
            onClick = {
                try {
                    if (currentUrl != null) {
                        val uri = Uri.parse(currentUrl)
                        // A URL with no path segments falls back to the name "file".
                        val lastSeg = uri.lastPathSegment ?: "file"
                        // For example, "photo.png" gives "png" and "image" gives "jpg"; a PDF is
                        // always saved as "pdf".
                        val guessedExt = when {
                            isPdf -> "pdf"
                            lastSeg.contains('.') -> lastSeg.substringAfterLast('.', "jpg")
                            else -> "jpg"
                        }
                        // When there is no dot, the default is returned, so "image" becomes
                        // "file_" plus the current time in milliseconds.
                        val baseName = lastSeg.substringBeforeLast('.', "file_" + System.currentTimeMillis())
                        // A non-blank title takes priority over the URL's name. With the default
                        // title this yields "Media_Viewer", since every character other than
                        // letters, digits, dot, underscore and hyphen becomes an underscore.
                        val safeBase = (title?.takeIf { it.isNotBlank() } ?: baseName)
                            .replace(Regex("[^A-Za-z0-9._-]"), "_")

                        // Saves into the public Downloads folder as base.ext, with a notification
                        // shown during and after the download, and allows metered and roaming
                        // networks.
                        val request = android.app.DownloadManager.Request(uri)
                            .setTitle(safeBase)
                            .setDescription("Downloading $safeBase.$guessedExt")
                            .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$safeBase.$guessedExt")
                            .setAllowedOverMetered(true)
                            .setAllowedOverRoaming(true)

                        // The returned download id is ignored; the download continues outside this
                        // composable.
                        val dm = context.getSystemService(android.app.DownloadManager::class.java)
                        dm.enqueue(request)
                    }
                } catch (e: Exception) {
                    // Any failure while building or enqueuing the request is only logged, and the
                    // user gets no message.
                    android.util.Log.e("MediaViewer", "Download failed", e)
                }
            }
        )
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Top) {
            // Image viewer area (takes available space)
            if (mediaUrls.isEmpty()) {
                // When there are no entries, this message replaces both the viewer and the
                // Prev/Next row.
                Box(modifier = Modifier.fillMaxSize().background(theme.background), contentAlignment = Alignment.Center) {
                    Text(
                        text = "No media to display",
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else {
                // Main content area - either PDF or Image
                if (isPdf) {
                    // weight(1f) gives the viewer all the height left above the controls row.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .clipToBounds()
                            .background(theme.background),
                        contentAlignment = Alignment.Center
                    ) {
                        // factory builds the WebView once, while update runs on recompositions and
                        // reloads the hosted viewer page for the current URL, so moving between
                        // PDFs loads the new one.
                        AndroidView(
                            factory = { ctx ->
                                WebView(ctx).apply {
                                    settings.javaScriptEnabled = true
                                    // Pinch zoom is enabled, but the on-screen zoom buttons are
                                    // hidden.
                                    settings.setSupportZoom(true)
                                    settings.builtInZoomControls = true
                                    settings.displayZoomControls = false
                                    settings.cacheMode = WebSettings.LOAD_DEFAULT
                                    // With a client set, links clicked in the page load inside
                                    // this WebView instead of being handed to another app.
                                    webViewClient = object : WebViewClient() {}
                                }
                            },
                            update = { webView ->
                                val pdfViewerUrl = "https://docs.google.com/gview?embedded=1&url=" + Uri.encode(currentUrl)
                                webView.loadUrl(pdfViewerUrl)
                            },
                            modifier = Modifier
                                .fillMaxSize()
                                .clipToBounds()
                        )
                    }
                } else {
                    // Image viewer
                    var scale by remember(currentIndex) { mutableStateOf(1f) }
                    // These values, along with scale, are keyed on currentIndex, so each new image
                    // starts unzoomed, unrotated and centered.
                    var rotation by remember(currentIndex) { mutableStateOf(0f) }
                    var offsetX by remember(currentIndex) { mutableStateOf(0f) }
                    var offsetY by remember(currentIndex) { mutableStateOf(0f) }

                    BoxWithConstraints(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .clipToBounds()
                            .background(theme.background),
                        contentAlignment = Alignment.Center
                    ) {
                        // These are pixel sizes of the viewer area, used only to bound panning.
                        val viewportWidth = constraints.maxWidth.toFloat()
                        val viewportHeight = constraints.maxHeight.toFloat()

                        // Each gesture event supplies a zoom factor to multiply by, plus pan and
                        // rotation deltas to add.
                        val state = rememberTransformableState { zoomChange, panChange, rotationChange ->
                            scale = (scale * zoomChange).coerceIn(1f, 5f)
                            rotation += rotationChange
                            var newOffsetX = offsetX + panChange.x
                            var newOffsetY = offsetY + panChange.y

                            // clamp pan so the zoomed image stays within the viewport
                            val halfW = viewportWidth / 2f
                            val halfH = viewportHeight / 2f
                            // With a 1000 px wide area at scale 2, halfW is 500, so maxTransX is
                            // 500 and the offset stays within ±500. At scale 1 the bound is 0, so
                            // panning is blocked. Rotation is not part of this bound.
                            val maxTransX = scale * halfW - halfW
                            val maxTransY = scale * halfH - halfH
                            // The bound uses the updated scale, so zooming out also pulls an
                            // earlier offset back inside.
                            newOffsetX = newOffsetX.coerceIn(-maxTransX, maxTransX)
                            newOffsetY = newOffsetY.coerceIn(-maxTransY, maxTransY)
                            offsetX = newOffsetX
                            offsetY = newOffsetY
                        }

                        // currentUrl is non-null here because the list is non-empty and the index
                        // stays in range.
                        GlideImage(
                            model = currentUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .clipToBounds()
                                .graphicsLayer {
                                    // The scale is applied equally on both axes, keeping the
                                    // fitted aspect ratio.
                                    scaleX = scale
                                    scaleY = scale
                                    rotationZ = rotation
                                    translationX = offsetX
                                    translationY = offsetY
                                }
                                .transformable(state),
                            contentScale = ContentScale.Fit
                        )
                    }
                }

                // Controls (Prev / index / Next)
                Spacer(modifier = Modifier.height(12.dp))
                // This row is shown only when there is at least one entry.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The onClick check repeats the enabled flag, so the index can never leave the
                    // list.
                    Button(
                        onClick = { if (hasPrev) currentIndex -= 1 },
                        enabled = hasPrev,
                        colors = ButtonDefaults.buttonColors(
                            disabledContainerColor = theme.secondary,
                            disabledContentColor = Color.White
                        )
                    ) { Text("Prev") }

                    // The position is shown 1-based, for example "2 / 3" at index 1 of three
                    // entries.
                    Text(
                        text = "${currentIndex + 1} / ${mediaUrls.size}",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.bodyMedium
                    )

                    Button(
                        onClick = { if (hasNext) currentIndex += 1 },
                        enabled = hasNext,
                        colors = ButtonDefaults.buttonColors(
                            disabledContainerColor = theme.primary,
                            disabledContentColor = Color.White
                        )
                    ) { Text("Next") }
                }
            }
        }
    }

}

/**
 * Tries each form in order: null or blank input gives an empty list, then a JSON array, then
 * comma-separated URLs, and otherwise the whole trimmed string as a single entry.
 */
private fun parseUrlToList(input: String?): List<String> {
    if (input.isNullOrBlank()) return emptyList()
    val s = input.trim()
    // Try JSON array first
    if (s.startsWith("[") && s.endsWith("]")) {
        try {
            // Malformed JSON throws here and is caught below, so parsing falls through to the
            // later forms.
            val arr = JSONArray(s)
            val out = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                // optString turns non-string elements such as numbers into text, and blank results
                // are dropped.
                val v = arr.optString(i)
                if (!v.isNullOrBlank()) out.add(v)
            }
            // An array whose entries are all blank falls through, so the bracketed text itself
            // reaches the later checks.
            if (out.isNotEmpty()) return out
        } catch (e: Exception) {
            // fall back
            Log.d("MediaViewer", "JSON array parsing failed, falling back: ${e.message}")
        }
    }
    // Try comma-separated without JSON brackets
    val commaParts = s.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    if (commaParts.size > 1 && commaParts.all { it.startsWith("http://") || it.startsWith("https://") || it.startsWith("file://") }) {
        // Multiple entries that all look like URLs
        return commaParts
    }
    // Single URL string
    return listOf(s)
}
