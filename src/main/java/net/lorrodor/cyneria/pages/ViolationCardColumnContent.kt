/*
 * Renders the body of one violation card in Compose: a header with unit, owner, violation type and
 * time of occurrence, and, when expanded, the details, a remotely loaded image, an action button
 * and an inline action overlay. The class keeps every input as a constructor field, and its
 * Content extension draws them. State changes go out through shared MutableState and
 * SnapshotStateMap values that top-level helpers write. Tapping the image writes selectedImage,
 * and the button flips this card's entry in actionOverlayMap. Which overlay form appears depends
 * on whether a navigator was supplied.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.ViolationContestSection
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * isExpanded and isOverlayVisible are plain values fixed at construction, so a change in either
 * only shows in a new instance. The MutableState and map parameters are shared with the caller and
 * are written by this card's click handlers.
 */
class ViolationCardColumnContent(
    private val theme: PropertyColors,
    private val isExpanded: Boolean,
    private val response: ViolationResponse,
    private val cardId: Int,
    private val isOverlayVisible: Boolean,
    private val context: Context,
    private val selectedImage: MutableState<Bitmap?>,
    private val actionOverlayMap: SnapshotStateMap<Int, Boolean>,
    private val remarksState: MutableState<String>,
    private val showActionOverlay: MutableState<Boolean>,
    private val nav: DestinationsNavigator?,
    private val propertyUuid: String,
    private val role: String
) {

    /**
     * Declared on ColumnScope, so it can only be called inside a Column. The outer column shades
     * from the theme background to white and puts 8dp between the header and the expanded section.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            theme.background,
                            Color.White
                        )
                    )
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // Header Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Two SpaceBetween rows stacked with 1dp spacing, each pairing a left-aligned
                // label and value with a right-aligned one.
                Column(
                    verticalArrangement = Arrangement.spacedBy(1.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                "Unit",
                                color = Color.Black,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal
                            )
                            // unit.unit is nullable, so a missing unit label shows N/A.
                            Text(
                                response.unit.unit ?: "N/A",
                                color = Color.Black,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        // Keeps at least 12dp between the unit and owner columns when both texts
                        // are long.
                        Spacer(Modifier.width(12.dp))
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.End
                        ) {
                            Text(
                                "Owner",
                                color = Color.Black,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.End
                            )
                            // Both the owner object and its name may be null. Either case falls
                            // back to N/A.
                            Text(
                                response.owner?.owner ?: "N/A",
                                color = Color.Black,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.End
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                "Violation",
                                color = Color.Black,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal
                            )
                            // Read with no fallback, so this line relies on type.type being
                            // non-null.
                            Text(
                                response.type.type,
                                color = Color.Black,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.End
                        ) {
                            Text(
                                "Occurred at",
                                color = Color.Black,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal
                            )
                            // When occured_at is null, the literal N/A is passed through
                            // formatReadableDateTime rather than shown directly, so the text
                            // depends on how that formatter treats it. toString turns whatever it
                            // returns into the displayed text.
                            Text(
                                DateTimeUtils.formatReadableDateTime(response.occured_at ?: "N/A").toString(),
                                color = Color.Black,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }

            // Expanded Section
            if (isExpanded) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A 1dp divider at 30% alpha separates the header from the expanded details.
                    Divider(
                        color = Color.LightGray.copy(alpha = 0.3f),
                        thickness = 1.dp
                    )
                    Spacer(Modifier.height(8.dp))

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            "Details:",
                            color = Color.Black,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            response.details ?: "N/A",
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Spacer(Modifier.height(8.dp))

                    // Image
                    response.image?.let { imagePath ->
                        val imageBitmap = remember(response.id) { mutableStateOf<Bitmap?>(null) }
                        // The bitmap holder is remembered per response.id, so a card reused for
                        // another violation starts empty instead of showing the previous image.
                        // The effect is keyed on imagePath: a new path cancels any running load
                        // and starts another.
                        LaunchedEffect(imagePath) {
                            loadViolationImage(
                                imagePath,
                                context,
                                response,
                                imageBitmap
                            )
                        }

                        // Nothing is drawn until a load sets the bitmap. A failed or undecodable
                        // load leaves it null, so the card shows no image and no placeholder.
                        // Tapping the 180dp cropped preview hands the full bitmap to
                        // selectedImage.
                        imageBitmap.value?.let { bitmap ->
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = "Violation Image",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(180.dp)
                                    .clickable { clickViolationImage(bitmap, selectedImage) },
                                contentScale = ContentScale.Crop
                            )
                        }
                    }

                    Spacer(Modifier.height(8.dp))

                    // Action Button (only when no remarks)
                    if (response.remarks.isNullOrBlank()) {
                        // Shown only while remarks is null or blank, so a violation that already
                        // has remarks gets no button. Each tap flips this card's flag in
                        // actionOverlayMap.
                        Button(
                            onClick = { toggleActionOverlay(actionOverlayMap, cardId) },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.primary,
                                contentColor = Color.White
                            )
                        ) {
                            ViolationPageButtonLabel()
                        }
                    }

                    // Overlay inside expanded card
                    if (isOverlayVisible) {
                        // Controlled only by the isOverlayVisible value passed in, not by the map
                        // toggled above and not by the remarks check. The overlay can therefore
                        // appear even when the button is hidden.
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                // Receives the same remarksState and showActionOverlay objects the
                                // caller holds, so edits and the overlay flag stay in sync with
                                // the caller.
                                ViolationOverlayContent(
                                    theme,
                                    remarksState,
                                    context,
                                    response,
                                    showActionOverlay,
                                    nav,
                                    propertyUuid,
                                    role
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Absolute URLs are used as is; other paths are public files under the base domain's storage.
private suspend fun loadViolationImage(
    imagePath: String,
    context: Context,
    response: ViolationResponse,
    imageBitmap: MutableState<Bitmap?>
) {
    // Any path starting with http, including https, is used as given. Otherwise one leading slash
    // set is trimmed, so "violations/a.jpg" and "/violations/a.jpg" both become BASE_DOMAIN +
    // "/storage/violations/a.jpg".
    val url = if (imagePath.startsWith("http")) imagePath else RetrofitInstance.BASE_DOMAIN + "/storage/" + imagePath.trimStart('/')
    // Any exception from building the request, the network or decoding is only logged. imageBitmap
    // keeps its previous value, which is null on a first load.
    try {
        // execute blocks the thread, so the fetch and decode run on the IO dispatcher. The state
        // is assigned after withContext returns to the effect's coroutine.
        imageBitmap.value = withContext(Dispatchers.IO) {
            // A new OkHttpClient is built for each load. A null body, or a stream BitmapFactory
            // cannot decode, yields null rather than throwing, and use closes the stream either
            // way.
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                .body?.byteStream()?.use { BitmapFactory.decodeStream(it) }
        }
    } catch (e: Exception) {
        // The violation id in the message tells failures from different cards apart in the log.
        Log.e("ViolationImage", "Failed to load the image of violation ${response.id}: ${e.message}")
    }
}

/**
 * Only publishes the tapped bitmap through shared state. Whatever displays it reads selectedImage
 * elsewhere.
 */
private fun clickViolationImage(bitmap: Bitmap, selectedImage: MutableState<Bitmap?>) {
    selectedImage.value = bitmap
}

private fun toggleActionOverlay(actionOverlayMap: SnapshotStateMap<Int, Boolean>, cardId: Int) {
    // A missing key counts as false, so the first tap on card 3 stores true under key 3 and a
    // second tap stores false. Other cards' entries are untouched.
    actionOverlayMap[cardId] = !(actionOverlayMap[cardId] ?: false)
}

@Composable
private fun ViolationPageButtonLabel() {
    // Label for the button, shown only while the violation has no remarks.
    Text("Take Action", fontWeight = FontWeight.SemiBold)
}

/**
 * The mobile view hands in its navigator: its form opens the success page, and the contest section
 * follows it. The tablet form only reports the outcome by toast.
 */
@Composable
private fun ColumnScope.ViolationOverlayContent(
    theme: PropertyColors,
    remarks: MutableState<String>,
    context: Context,
    response: ViolationResponse,
    showActionOverlay: MutableState<Boolean>,
    nav: DestinationsNavigator?,
    propertyUuid: String,
    role: String
) {
    // A null navigator selects the tablet form, which gets neither propertyUuid nor role. Only the
    // navigator branch composes ViolationContestSection, since that section takes the navigator as
    // an argument.
    if (nav == null) {
        // with puts the form instance in scope so that invoke runs against it while this
        // ColumnScope stays available as the receiver.
        with(ViolationPageTabletViewColumnContent(theme, remarks, context, response, showActionOverlay)) { invoke() }
    } else {
        with(ViolationPageCardContent(theme, remarks, context, response, nav, propertyUuid, showActionOverlay)) { invoke() }
        // Composed after the card form in the same column, so the contest section appears below
        // it.
        ViolationContestSection(response, propertyUuid, role, nav)
    }
}
