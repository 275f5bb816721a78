/*
 * Shows a property's bulletins as a list, in a mobile or tablet layout chosen from the window
 * width class, and holds an attachment preview dialog. Each view keeps its own remembered state
 * for the list, the loading flag, the error text and the selected bulletin. A LaunchedEffect fills
 * that state from the bulletin service once the auth view model reports an authenticated user, and
 * the body then picks shimmer, error, empty text or list, in that order. While a bulletin is
 * selected, loadBulletinAttachment downloads its file into the cache and converts it to bitmaps,
 * and BulletinDetailContent reads the resulting states to draw the dialog.
 */
package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import android.util.Log
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.material.placeholder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.cyneria.cyneria.destinations.destinations.BulletinContentPageDestination
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.Bulletin
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Entry point for the page; it only routes to one of the two views, passing the navigator, view
 * model and property id on unchanged.
 */
@Composable
fun BulletinPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String,
) {
    // When isHorizontal returns true the tablet view is used, otherwise the mobile view; the two
    // views below have the same body, line for line.
    val isTablet = ResposiveController.isHorizontal(windowSize)
    if (!isTablet) BulletinPageMobileView(nav, authViewModel, propertyUuid)
    else BulletinPageTabletView(nav, authViewModel, propertyUuid)
}

// --- MOBILE VIEW ---
@Composable
fun BulletinPageMobileView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    // The context is read once per composition and reused by the converter, the service lookup and
    // the attachment cache directory.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Remembered so one converter instance serves every attachment load while this view stays in
    // composition.
    val converter = remember { PdfBitmapConverter(context) }
    val backgroundColor = Color(0xFFF5F5F5)

    val bulletins = remember { mutableStateOf<List<Bulletin>>(emptyList()) }
    val selectedBulletin = remember { mutableStateOf<Bulletin?>(null) }
    // Starts true so the first frame shows shimmer rows rather than the empty text before any
    // fetch has run.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Collected as state so a change in either flow recomposes the view and restarts the fetch
    // effect keyed on both values.
    val isAuthed = authViewModel.isAuthenticated.collectAsState()
    val user = authViewModel.user.collectAsState()
    val baseColor = theme.primary
    // Remembered without a key, so the highlight keeps the primary color from the first
    // composition.
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(highlightColor = baseColor.copy(alpha = 0.3f))
    }

    // Re-runs whenever the user or the auth flag changes; unless both are set, the block does
    // nothing, isLoading stays true and the shimmer rows stay on screen.
    LaunchedEffect(user.value, isAuthed.value) {
        if (isAuthed.value == true && user.value != null) {
            try {
                val service = RetrofitInstance.bulletin(context)
                val response = service.getbulletin(propertyUuid)
                // isLoading is not set back to true on a re-run, so during a refetch the previous
                // list stays visible until this assignment replaces it.
                bulletins.value = response
                // Clearing the error here lets a later successful fetch, for example after the
                // user changes, replace an earlier error with the list.
                errorMessage.value = null
            } catch (e: Exception) {
                Log.e("BulletinPage", "Error fetching bulletins", e)
                // localizedMessage can be null. In that case a fixed text is shown instead, so the
                // failure never falls through to the empty or list state.
                errorMessage.value = e.localizedMessage ?: "Failed to fetch bulletins"
            } finally {
                // In finally so success and failure both leave the loading state; without it a
                // failed fetch would keep the shimmer up.
                isLoading.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Bulletins",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .background(backgroundColor)
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // Branch order matters: loading wins over an error, an error wins over the list, and
            // an empty but successful result gets its own text.
            if (isLoading.value) {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Three fixed placeholder rows, each as tall as a real card.
                    items(3) {
                        ShimmerPlaceholderItem(shimmerHighlight)
                    }
                }
            } else if (errorMessage.value != null) {
                Text(
                    text = "Error: ${errorMessage.value}",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            } else if (bulletins.value.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No Announcements Found", color = Color.Gray)
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each row also receives the whole list; the card itself navigates to the
                    // content page when tapped.
                    items(bulletins.value) { bulletin ->
                        BulletinListItem(
                            bulletin = bulletin,
                            bulletins = bulletins.value,
                            nav = nav,
                            theme = theme,
                        )
                    }
                }
            }

            // Attachment preview dialog for the selected bulletin
            selectedBulletin.value?.let { bulletin ->
                val renderedPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
                // These states are remembered inside the let, so they are dropped when
                // selectedBulletin goes back to null and start fresh the next time the dialog
                // opens.
                val imageBitmap = remember { mutableStateOf<Bitmap?>(null) }
                val isAttachmentLoading = remember { mutableStateOf(false) }
                val isUnsupported = remember { mutableStateOf(false) }

                // Keyed on the bulletin, so the download restarts if another bulletin is selected
                // while the dialog is open, and is cancelled when the dialog leaves composition.
                LaunchedEffect(bulletin) {
                    loadBulletinAttachment(
                        bulletin = bulletin,
                        isLoading = isAttachmentLoading,
                        context = context,
                        converter = converter,
                        renderedPages = renderedPages,
                        imageBitmap = imageBitmap,
                        isUnsupported = isUnsupported
                    )
                }

                // A dimmed full-screen scrim drawn over the list; a tap on it clears the
                // selection, which removes the whole dialog.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.6f))
                        .clickable { selectedBulletin.value = null },
                    contentAlignment = Alignment.Center
                ) {
                    Card(
                        modifier = Modifier
                            .padding(24.dp)
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(8.dp)
                    ) {
                        // BulletinDetailContent emits its texts, attachment and button straight
                        // into this Column, so they stack vertically inside the card's padding.
                        Column(modifier = Modifier.padding(16.dp)) {
                            BulletinDetailContent(
                                bulletin = bulletin,
                                shimmerHighlight = shimmerHighlight,
                                theme = theme,
                                isLoadingAttachment = isAttachmentLoading,
                                renderedPages = renderedPages,
                                imageBitmap = imageBitmap,
                                isUnsupported = isUnsupported,
                                selectedBulletin = selectedBulletin
                            )
                        }
                    }
                }
            }
        }
    }
}

// --- TABLET VIEW ---
@Composable
fun BulletinPageTabletView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    // Same state, fetch and dialog as the mobile view; a change to one view's behavior has to be
    // made in both to keep them alike.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val converter = remember { PdfBitmapConverter(context) }
    val backgroundColor = Color(0xFFF5F5F5)

    val bulletins = remember { mutableStateOf<List<Bulletin>>(emptyList()) }
    val selectedBulletin = remember { mutableStateOf<Bulletin?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    val isAuthed = authViewModel.isAuthenticated.collectAsState()
    val user = authViewModel.user.collectAsState()
    val baseColor = theme.primary
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(highlightColor = baseColor.copy(alpha = 0.3f))
    }

    // As in the mobile view, it fetches only with an authenticated, non-null user and otherwise
    // leaves the shimmer showing.
    LaunchedEffect(user.value, isAuthed.value) {
        if (isAuthed.value == true && user.value != null) {
            try {
                val service = RetrofitInstance.bulletin(context)
                val response = service.getbulletin(propertyUuid)
                bulletins.value = response
                errorMessage.value = null
            } catch (e: Exception) {
                Log.e("BulletinPage", "Error fetching bulletins", e)
                // A null localizedMessage gets the same fixed text here too.
                errorMessage.value = e.localizedMessage ?: "Failed to fetch bulletins"
            } finally {
                // Clears loading on success and failure alike, so the branches below move on to
                // error, empty text or list.
                isLoading.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Bulletins",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .background(backgroundColor)
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // Same order as the mobile view: loading, then error, then empty text, then the list.
            if (isLoading.value) {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(3) {
                        ShimmerPlaceholderItem(shimmerHighlight)
                    }
                }
            } else if (errorMessage.value != null) {
                Text(
                    text = "Error: ${errorMessage.value}",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            } else if (bulletins.value.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No Announcements Found", color = Color.Gray)
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(bulletins.value) { bulletin ->
                        BulletinListItem(
                            bulletin = bulletin,
                            bulletins = bulletins.value,
                            nav = nav,
                            theme = theme,
                        )
                    }
                }
            }

            // Attachment preview dialog for the selected bulletin
            selectedBulletin.value?.let { bulletin ->
                val renderedPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
                val imageBitmap = remember { mutableStateOf<Bitmap?>(null) }
                val isAttachmentLoading = remember { mutableStateOf(false) }
                val isUnsupported = remember { mutableStateOf(false) }

                // Restarts the attachment load when the selected bulletin changes and cancels it
                // when the dialog closes.
                LaunchedEffect(bulletin) {
                    loadBulletinAttachment(
                        bulletin = bulletin,
                        isLoading = isAttachmentLoading,
                        context = context,
                        converter = converter,
                        renderedPages = renderedPages,
                        imageBitmap = imageBitmap,
                        isUnsupported = isUnsupported
                    )
                }

                // Tapping anywhere on this scrim sets the selection to null and closes the dialog.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.6f))
                        .clickable { selectedBulletin.value = null },
                    contentAlignment = Alignment.Center
                ) {
                    Card(
                        modifier = Modifier
                            .padding(24.dp)
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(8.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            BulletinDetailContent(
                                bulletin = bulletin,
                                shimmerHighlight = shimmerHighlight,
                                theme = theme,
                                isLoadingAttachment = isAttachmentLoading,
                                renderedPages = renderedPages,
                                imageBitmap = imageBitmap,
                                isUnsupported = isUnsupported,
                                selectedBulletin = selectedBulletin
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One bulletin card of the list; a tap opens the bulletin's content page.
 */
@Composable
fun BulletinListItem(
    bulletin: Bulletin,
    bulletins: List<Bulletin>,
    nav: DestinationsNavigator,
    theme: PropertyColors,
) {
    // The fixed 170 dp height matches ShimmerPlaceholderItem, so rows keep their size when the
    // shimmer list is swapped for real cards.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(170.dp)
            .clickable {
                // The id, title, description, attachment path and event time go as separate
                // destination arguments, so the content page receives these five values and not
                // the Bulletin object.
                nav.navigate(
                    BulletinContentPageDestination(
                        bulletin.id,
                        bulletin.title,
                        bulletin.description,
                        bulletin.attachment,
                        bulletin.event_at
                    )
                )
            },
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        // The card's body comes from TabletBulletinContent in both views, with the card's
        // ColumnScope passed as the receiver.
        TabletBulletinContent(theme, bulletin).Content(this)
    }
}

/**
 * Loading placeholder the size of a bulletin card.
 */
@Composable
fun ShimmerPlaceholderItem(shimmerHighlight: PlaceholderHighlight) {
    // The placeholder is always visible; the view removes this box by switching to another branch
    // once isLoading is false.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(170.dp)
            .placeholder(visible = true, highlight = shimmerHighlight)
    )
}

/**
 * Downloads the bulletin's attachment from storage and renders it: a PDF into pages, an image into one bitmap.
 * A bulletin without attachment loads nothing; a file that renders to nothing is marked unsupported.
 */
suspend fun loadBulletinAttachment(
    bulletin: Bulletin,
    isLoading: MutableState<Boolean>,
    context: Context,
    converter: PdfBitmapConverter,
    renderedPages: MutableState<List<Bitmap>>,
    imageBitmap: MutableState<Bitmap?>,
    isUnsupported: MutableState<Boolean>
) {
    // A null attachment returns before the loading flag is set, so all four states keep their
    // values.
    val path = bulletin.attachment ?: return
    isLoading.value = true
    try {
        // Network and file writes run on the IO dispatcher; the resulting File is handed back to
        // the calling coroutine.
        val file = withContext(Dispatchers.IO) {
            // For a path of docs/notice.pdf the URL becomes BASE_DOMAIN followed by
            // /storage/docs/notice.pdf.
            val request = Request.Builder().url(RetrofitInstance.BASE_DOMAIN + "/storage/" + path).build()
            // A new OkHttpClient is built for each call; use closes the response whether the block
            // returns or throws.
            val bytes = OkHttpClient().newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                resp.body!!.bytes()
            }
            // The cache file name depends only on the bulletin id and has no extension, so loading
            // the same bulletin again overwrites the previous file.
            File(context.cacheDir, "bulletin_${bulletin.id}").apply { writeBytes(bytes) }
        }
        // Conversion runs on the caller's dispatcher, outside the IO block.
        val pages = converter.uriToBitmaps(Uri.fromFile(file))
        // The type is decided from the path, not the file: a path ending in .pdf or .PDF fills the
        // page list, and any other path keeps only the first bitmap, so an image path yielding
        // three bitmaps shows one.
        if (path.lowercase().endsWith(".pdf")) renderedPages.value = pages else imageBitmap.value = pages.firstOrNull()
        // An empty result marks the attachment unsupported even though nothing was thrown.
        isUnsupported.value = pages.isEmpty()
    } catch (e: Exception) {
        Log.e("BulletinPage", "Error loading attachment", e)
        // Any failure in download, write or conversion, including a missing body, ends here, so
        // the dialog shows the cannot-be-displayed text.
        isUnsupported.value = true
    } finally {
        // Cleared in every outcome so the dialog's shimmer gives way to either the attachment or
        // the message.
        isLoading.value = false
    }
}

/**
 * Body of the attachment dialog: the bulletin's text, its rendered attachment and a Close button.
 */
@Composable
fun BulletinDetailContent(
    bulletin: Bulletin,
    shimmerHighlight: PlaceholderHighlight,
    theme: PropertyColors,
    isLoadingAttachment: MutableState<Boolean>,
    renderedPages: MutableState<List<Bitmap>>,
    imageBitmap: MutableState<Bitmap?>,
    isUnsupported: MutableState<Boolean>,
    selectedBulletin: MutableState<Bulletin?>
) {
    // These texts carry no layout modifiers; they stack only because both callers wrap this
    // function in a Column.
    Text(text = bulletin.title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = theme.primary)
    Text(text = DateTimeUtils.formatReadableDateTime(bulletin.event_at), color = Color.Gray)
    Text(text = bulletin.description, color = Color.Black)
    // Loading takes precedence over unsupported, and unsupported over the attachment; with neither
    // flag set and no bitmaps, as for a bulletin with no attachment, nothing is drawn here.
    when {
        // A 200 dp shimmer box holds the attachment's place during the download.
        isLoadingAttachment.value -> Box(
            Modifier
                .fillMaxWidth()
                .height(200.dp)
                .placeholder(visible = true, highlight = shimmerHighlight)
        )
        // When neither flag is set, the page list and the image are joined, PDF pages first, and
        // each is drawn full width; each load fills only one of the two.
        isUnsupported.value -> Text("Attachment cannot be displayed", color = Color.Gray)
        else -> (renderedPages.value + listOfNotNull(imageBitmap.value)).forEach { page ->
            Image(
                bitmap = page.asImageBitmap(),
                contentDescription = "Bulletin Attachment",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit
            )
        }
    }
    // Close does the same as a tap on the scrim: it clears the selection, which takes the dialog
    // out of composition.
    Button(
        onClick = { selectedBulletin.value = null },
        colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
    ) {
        Text("Close", color = Color.White)
    }
}
