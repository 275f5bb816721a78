/*
 * Shows the detail screen for one bulletin: its title, event date, description and an optional
 * attachment. The destination picks a tablet or phone layout from the window width class, and the
 * two layouts build the same column, differing in what the PDF WebView does after a page loads.
 * The raw attachment string goes through parseUrlToList, and the first entry becomes a storage
 * URL. PDF URLs are shown through the Google Docs viewer in a WebView, and other URLs are drawn as
 * images. Remembered local state (loading flag, bitmap, rendered pages) chooses between a shimmer
 * placeholder and the image branches.
 */
package net.lorrodor.cyneria.pages

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.json.JSONArray
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import net.lorrodor.cyneria.utils.ResposiveController

/**
 * Navigation entry point whose trailing parameters arrive as navigation arguments. It forwards
 * them unchanged to one of the two layouts, so a new argument has to be added to both layout
 * signatures.
 */
@Composable
@Destination
fun BulletinContentPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    // Nav Arguments
    bulletinId: Int,
    title: String,
    description: String,
    attachment: String?,
    eventAt: String?,
) {

    // Wide windows, as judged by ResposiveController.isHorizontal, get the tablet layout, and
    // every other width class falls back to the phone layout.
    when {
        ResposiveController.isHorizontal(windowSize) -> BulletinContentPageTabletView(
            nav,
            bulletinId,
            title,
            description,
            attachment,
            eventAt

        )
        else -> BulletinContentPageMobileView(
            nav,
            bulletinId,
            title,
            description,
            attachment,
            eventAt

        )
    }
}

/**
 * Phone layout; the column scrolls nowhere and takes the full screen, so a tall attachment is
 * limited by the space left under the texts.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@SuppressLint("RestrictedApi")
@Composable
fun BulletinContentPageMobileView(
    nav: DestinationsNavigator,
    bulletinId: Int,
    title: String,
    description: String,
    attachment: String?,
    eventAt: String?,
) {

    // The context is needed only to look up the per-subdomain theme, whose primary colour tints
    // the shimmer.
    val context = LocalContext.current
    val backgroundColor = Color(0xFFF5F5F5)
    val theme = SubdomainColors.getTheme(context)
    // Remembered without keys, so the highlight keeps the theme colour from the first composition
    // even if the theme later changes.
    val shimmerHighlight = remember {PlaceholderHighlight.shimmer(highlightColor =  theme.primary.copy(0.3f)) }

    // State untuk attachment dan proses generate konten
    var renderedPages by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    // These flags are remembered per composition and start empty or false, so on first display the
    // attachment section goes straight to URL parsing.
    var imageBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // While true, the whole attachment area is replaced by a 200dp shimmer box and no URL is
    // parsed.
    var attachmentLoading by remember { mutableStateOf(false) }
    var unsupportedAttachment by remember { mutableStateOf(false) }

    // Both the back action and the profile action of the top bar just pop this screen.
    Scaffold(
        topBar = { TopBar({ nav.navigateUp() }, "Announcement Information", onProfile = {nav.navigateUp()}) },
        containerColor = backgroundColor
    ) {
        // The white background is applied before the Scaffold padding, so it also fills the area
        // under the top bar; the second 16dp padding is the content margin.
        Column(
            Modifier
                .background(Color.White)
                .fillMaxSize()
                .padding(it)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ){

            Text(text = title, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            // A null eventAt is passed as the literal "N/A", so the formatter receives a string in
            // every case.
            Text(text = "Date: ${DateTimeUtils.formatReadableDateTime(eventAt ?: "N/A")}", color = Color.Black)
            Text(text = description, fontSize = 16.sp, color = Color.Black)
            Spacer(Modifier.height(16.dp))

            // Branch order matters: loading wins over everything, then the attachment is shown
            // only for a non-empty URL.
            if (attachmentLoading) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            } else {
                // The stored attachment is parsed first, and only the first parsed entry is
                // prefixed with the base domain and "/storage/" and shown. For example, "x.jpg"
                // becomes BASE_DOMAIN + "/storage/x.jpg". A null attachment gives an empty list
                // and no attachment section.
                val url = parseUrlToList(attachment).firstOrNull()?.let { RetrofitInstance.BASE_DOMAIN + "/storage/" + it }



                // url is null when parsing yields no entries, so the whole attachment block is
                // skipped for a null or blank attachment.
                if (!url.isNullOrEmpty()) {
                    // Detection is by suffix only, after trimming and lowercasing, so "File.PDF"
                    // counts as a PDF.
                    val isPdf = url.trim().lowercase().endsWith(".pdf")
                    if (isPdf) {
                        // Menggunakan AndroidView dengan WebView
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clipToBounds() // Mencegah konten keluar dari batas Box
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            // factory runs once to build the WebView, while update runs on every
                            // recomposition and reloads the viewer URL each time.
                            AndroidView(
                                factory = { ctx ->
                                    WebView(ctx).apply {
                                        // JavaScript is needed both by the hosted viewer page and
                                        // by the javascript: URL run in onPageFinished.
                                        settings.javaScriptEnabled = true
                                        // Pinch zoom stays available, but displayZoomControls
                                        // false hides the on-screen zoom buttons.
                                        settings.setSupportZoom(true)
                                        settings.builtInZoomControls = true
                                        settings.displayZoomControls = false
                                        // LOAD_DEFAULT lets the WebView use cached responses under
                                        // normal HTTP cache rules.
                                        settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT

                                        webViewClient = object : WebViewClient() {
                                            // Runs after each finished page load and sets overflow
                                            // hidden on the first embed element of the loaded
                                            // page.
                                            override fun onPageFinished(view: WebView?, url: String?) {
                                                // Hilangkan scroll bar tambahan yang muncul saat konten dipotong
                                                view?.loadUrl("javascript:document.querySelector('embed').style.overflow = 'hidden';");
                                            }
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                update = { webView ->
                                    webView.loadUrl("https://docs.google.com/gview?embedded=1&url=${Uri.encode(url)}")
                                }
                            )
                        }
                    } else if (renderedPages.isNotEmpty()) {
                        // Although the condition checks renderedPages, this branch still loads the
                        // remote URL with Glide rather than drawing the stored bitmaps.
                        GlideImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clipToBounds(),
                            contentScale = ContentScale.Fit
                        )
                    } else if (imageBitmap != null) {
                        // The null check is in the condition above, but a delegated state property
                        // cannot be smart cast, hence the non-null assertion.
                        Image(
                            bitmap = imageBitmap!!.asImageBitmap(),
                            contentDescription = "Bulletin Image",
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // Default image path for non-PDF attachments: Glide fetches the URL and
                        // the height wraps the image, scaled to fit the width.
                        GlideImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .background(Color.White),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }


            // Bottom gap after the attachment; with spacedBy(8.dp) it adds to the column's own
            // spacing.
            Spacer(Modifier.height(16.dp))



        }

    }

}

/**
 * Tablet layout, chosen by BulletinContentPage for horizontal window sizes; same state, texts and
 * attachment branches as the phone layout.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@SuppressLint("RestrictedApi")
@Composable
fun BulletinContentPageTabletView(
    nav: DestinationsNavigator,
    bulletinId: Int,
    title: String,
    description: String,
    attachment: String?,
    eventAt: String?,
) {

    // Used only for the theme lookup that colours the shimmer highlight.
    val context = LocalContext.current
    val backgroundColor = Color(0xFFF5F5F5)
    val theme = SubdomainColors.getTheme(context)
    // Remembered once, like the phone layout, so a theme change after the first composition does
    // not update the highlight.
    val shimmerHighlight = remember {PlaceholderHighlight.shimmer(highlightColor =  theme.primary.copy(0.3f)) }

    // State untuk attachment dan proses generate konten
    var renderedPages by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    // Same remembered flags as the phone layout; they belong to this composition only and are not
    // shared with the other layout.
    var imageBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var attachmentLoading by remember { mutableStateOf(false) }
    var unsupportedAttachment by remember { mutableStateOf(false) }



    // Back and profile actions both call navigateUp.
    Scaffold(
        topBar = { TopBar({ nav.navigateUp() }, "Announcement Information", onProfile = {nav.navigateUp()}) },
        containerColor = backgroundColor
    ) {
        Column(
            Modifier
                .background(Color.White)
                .fillMaxSize()
                .padding(it)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ){

            Text(text = title, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            Text(text = "Date: ${DateTimeUtils.formatReadableDateTime(eventAt ?: "N/A")}", color = Color.Black)
            Text(text = description, fontSize = 16.sp, color = Color.Black)
            Spacer(Modifier.height(16.dp))

            // A true loading flag shows a fixed 200dp shimmer box instead of any attachment.
            if (attachmentLoading) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            } else {
                // Same URL building as the phone layout: only the first parsed entry is used,
                // joined to the base domain with "/storage/".
                val url = parseUrlToList(attachment).firstOrNull()?.let { RetrofitInstance.BASE_DOMAIN + "/storage/" + it }
                // A null attachment, or one that parses to nothing, leaves no attachment section.
                if (!url.isNullOrEmpty()) {
                    // Case and surrounding spaces are ignored when checking the ".pdf" ending.
                    val isPdf = url.trim().lowercase().endsWith(".pdf")
                    if (isPdf) {
                        // Menggunakan AndroidView dengan WebView
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clipToBounds() // Mencegah konten WebView keluar dari batas Box
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            // The WebView is created once in factory; update reloads the Docs
                            // viewer on each recomposition, with Uri.encode keeping the attachment
                            // URL as one query value.
                            AndroidView(
                                factory = { ctx ->
                                    WebView(ctx).apply {
                                        // Konfigurasi untuk mengaktifkan fitur zoom native
                                        settings.javaScriptEnabled = true
                                        // Zoom is enabled with built-in pinch handling while the
                                        // on-screen controls stay hidden.
                                        settings.setSupportZoom(true)
                                        settings.builtInZoomControls = true
                                        settings.displayZoomControls = false

                                        // Default cache behaviour for the viewer page and its
                                        // resources.
                                        settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                                        // Unlike the phone layout, the tablet client runs no
                                        // script once a page finishes loading.
                                        webViewClient = object : WebViewClient() {
                                            override fun onPageFinished(view: WebView?, url: String?) {
                                            }
                                        }

                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                update = { webView ->
                                    webView.loadUrl("https://docs.google.com/gview?embedded=1&url=${Uri.encode(url)}")
                                }
                            )
                        }
                    } else if (renderedPages.isNotEmpty()) {
                        // Loads the URL through Glide and clips it to the box, even though the
                        // branch is chosen by renderedPages.
                        GlideImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clipToBounds(),
                            contentScale = ContentScale.Fit
                        )
                    } else if (imageBitmap != null) {
                        // Draws the held bitmap; the assertion is needed because state delegates
                        // cannot be smart cast after the check.
                        Image(
                            bitmap = imageBitmap!!.asImageBitmap(),
                            contentDescription = "Bulletin Image",
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // Fallback for non-PDF URLs when no bitmap or rendered pages are held:
                        // Glide loads the URL at full width.
                        GlideImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .background(Color.White),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }

            // Trailing 16dp gap, added to the column's 8dp item spacing.
            Spacer(Modifier.height(16.dp))



        }

    }


}

/**
 * Turns the stored attachment text into a list of entries and accepts a JSON array, several
 * absolute URLs separated by commas, or one plain value.
 */
@SuppressLint("RestrictedApi")
private fun parseUrlToList(input: String?): List<String> {
    // Null, empty and whitespace-only input all give an empty list, which callers treat as no
    // attachment.
    if (input.isNullOrBlank()) return emptyList()

    // Trimming happens before the bracket test, so surrounding spaces do not stop JSON detection,
    // and the trimmed text is what the fallback returns.
    val s = input.trim()
    // Try JSON array first (handles serialized arrays with escaped slashes)
    if (s.startsWith("[") && s.endsWith("]")) {
        // Any parse error is swallowed and the input drops to the comma handling below.
        try {
            // JSONArray undoes escaped slashes, so ["a\/b.jpg"] yields the entry a/b.jpg.
            val arr = JSONArray(s)
            val out = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                // optString reads each element as a string; blank results are dropped, so
                // ["x.jpg",""] gives just x.jpg.
                val value = arr.optString(i)
                if (!value.isNullOrBlank()) out.add(value)
            }
            // An array with no usable entries, such as [], is not returned here and falls through;
            // as one comma-free part it comes back as the single string "[]".
            if (out.isNotEmpty()) return out
        } catch (_: Exception) {
            // fallthrough
        }
    }

    // Fallback: comma separated or single url
    val parts = s.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    if (parts.size > 1 && parts.all { it.startsWith("http://") || it.startsWith("https://") || it.startsWith("file://") }) {
        return parts
    }

    // Anything else is one entry, so "a.jpg,b.jpg" comes back as the single string "a.jpg,b.jpg".
    return listOf(s)
}
