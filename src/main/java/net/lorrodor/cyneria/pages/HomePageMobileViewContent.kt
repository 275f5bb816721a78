/*
 * Draws the mobile home screen from state holders handed to one class, so every read inside its
 * composable body follows those holders and redraws when they change. A single isLoading flag
 * drives the shimmer placeholder on almost every element, so the whole page shimmers together
 * while data loads. Control runs top to bottom: background, greeting, a bulletin card that slides
 * when currentIndexState changes, two quick-link cards, then a three-column grid of feature
 * labels. The bulletin card looks up its bulletin by index and picks where a tap navigates from
 * the title. It draws either a solid color with a moving shine or a blurred photo.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import androidx.core.graphics.toColorInt
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.BillsPageDestination
import net.cyneria.cyneria.destinations.destinations.BulletinsPageDestination
import net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination
import net.cyneria.cyneria.destinations.destinations.FaqsPageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.dataclasses.Bulletin
import net.lorrodor.cyneria.dataclasses.Feature
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Shared by the empty-state card and the bulletin card, so the slot keeps the same height whether
 * or not bulletins exist.
 */
private const val MOBILE_CARD_HEIGHT_DP = 120

/**
 * Keys are matched against the lowercased feature string. A feature with no entry shows its raw
 * string in the grid, so "BILL" becomes "Bills & Payments" while an unmapped "laundry" is shown as
 * "laundry".
 */
private val featureDisplayNames = mapOf(
    "dashboard" to "Main Dashboard",
    "bill" to "Bills & Payments",
    "booking" to "Reservations",
    "concern" to "Report Concerns",
    "collection" to "Collections",
    "bulletin" to "Announcements",
    "violation" to "Violations",
    "work_permit" to "Work Permits",
    "election" to "Elections",
    "unit" to "Units",
    "pet" to "Pet",
    "service_request" to "Service Request",
    "amenity" to "Amenity",
    "vehicle" to "Vehicle",
    "gate_pass" to "Gate Pass",
    "visitor" to "Visitor",
    "payment_request" to "Payment Request",
)

/**
 * Any feature whose lowercased name appears here is dropped before the grid is built. Hiding wins
 * over the display map, so "dashboard" is never shown even though it has a label. Entries must be
 * written in lowercase to match.
 */
private val featureHiddenNames = listOf(
    "booking",
    "collection",
    "request_for_purchase",
    "election",
    "dashboard",
    "tenant",
    "owner",
    "request_for_payment",
    "reservation",
    "utility",
    "proof_of_payment"
)

/**
 * Keeps the original order of the surviving features and builds a new list on each call, for
 * example ["Bill", "Booking", "Pet"] becomes ["Bill", "Pet"].
 */
private fun List<Feature>.visibleFeatureItems(): List<Feature> = this
    .filter { it.feature.lowercase() !in featureHiddenNames }

/**
 * Holds the state objects rather than their values. The current values are read only inside
 * invoke, so changes made through these holders reach the screen on the next recomposition.
 */
internal class HomePageMobileViewContent(
    private val bgUrlState: MutableState<String>,
    private val shimmerHighlight: PlaceholderHighlight,
    private val subdomain: String,
    private val menuItemsMain: SnapshotStateList<Feature>,
    private val navigator: DestinationsNavigator,
    private val propertyUuid: String,
    private val userState: State<User?>,
    private val isLoadingState: MutableState<Boolean>,
    private val bulletinsState: MutableState<List<Bulletin>>,
    private val theme: PropertyColors,
    private val currentIndexState: MutableState<Int>
) {
    /**
     * Declared as invoke so an instance can be called like a composable function, taking the
     * padding the caller supplies.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The delegated reads happen during composition, which subscribes this body to the loading
        // flag, the user and the bulletin list.
        val isLoading by isLoadingState
        val user by userState
        val bulletins by bulletinsState

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            /** ╭────────── Background ──────────╮ */
            if (!bgUrlState.value.isNullOrEmpty()) {
                // The background image is drawn at 25% opacity and fills the screen with a center
                // crop. The Column below is drawn on top because later Box children stack above
                // earlier ones.
                GlideImage(
                    model = bgUrlState.value,
                    contentDescription = "Property Background",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = 0.25f
                )
            } else {
                // With no background URL, a plain white layer fills the same space so the content
                // always sits on a solid backdrop.
                Box(Modifier.fillMaxSize().background(Color.White))
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 15.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                /** ───── HEADER (greeting row) ───── */
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The greeting prefix always shows, even when the user is null. Only the name
                    // part depends on the user.
                    Text(
                        text = "Welcome back, ",
                        modifier = Modifier.placeholder(isLoading, highlight = shimmerHighlight),
                        color = Color.Black,
                        fontSize = 23.sp
                    )

                    // With a null user nothing follows "Welcome back, ", and no name shimmer is
                    // drawn either.
                    user?.let {
                        // The display name prefers name and falls back to username. When both are
                        // null no name Text is emitted.
                        val displayName = it.name ?: user?.username
                        displayName?.let { value ->
                            // Ito naman ang logic para sa paper-cutting kung sobrang haba ang pangalan
                            val displayName = if (value.length > 12) {
                                // Cuts the name with no ellipsis. For example, "Maximilianus Jr"
                                // (15 characters) shows as "Maximilianus" (12).
                                value.take(12)
                            } else value

                            Text(
                                text = displayName,
                                modifier = Modifier.placeholder(
                                    isLoading,
                                    highlight = shimmerHighlight
                                ),
                                color = Color.Black,
                                fontSize = 23.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                    }
                }

                Spacer(Modifier.height(16.dp))

                Text(
                    text = "Stay updated to Announcement(s)",
                    modifier = Modifier.placeholder(visible = isLoading, highlight = shimmerHighlight),
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                // An empty list shows the fixed-height empty card. Otherwise AnimatedContent is
                // keyed on currentIndexState's value, so each new index slides in from the right
                // by its full width while the old card slides out to the left. The index is passed
                // through unchecked, and the bulletin card guards it with getOrNull.
                Spacer(Modifier.height(18.dp))

                /** ───── BULLETIN ───── */
                if (bulletins.isEmpty()) {
                    // EMPTY STATE
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(MOBILE_CARD_HEIGHT_DP.dp)
                            .placeholder(isLoading, highlight = shimmerHighlight),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                        elevation = CardDefaults.cardElevation(4.dp)
                    ) {
                        // The card container is transparent, so the empty message sits directly
                        // over the page background.
                        HomePageMobileViewEmptyBulletinContent(theme)
                    }
                } else {
                    // STACK ANIMATION LOGIC
                    AnimatedContent(
                        targetState = currentIndexState.value,
                        transitionSpec = {
                            slideInHorizontally(initialOffsetX = { it }) togetherWith
                                    slideOutHorizontally(targetOffsetX = { -it })
                        },
                        label = "BulletinTransition"
                    ) { index ->
                        HomePageMobileViewBulletinContent(navigator, propertyUuid, shimmerHighlight, bulletinsState, isLoadingState, theme, index = index)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // The two cards get equal weight, so each takes half of the remaining width after
                // the 16dp gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(70.dp)
                            .clickable {
                                // Passes only the property id to the emergency contacts page. The
                                // clickable sits before placeholder in the chain, so it stays
                                // attached while the shimmer is shown.
                                navigator.navigate(EmergencyContactPageDestination(propertyUuid))
                            }
                            .placeholder(isLoading, highlight = shimmerHighlight),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(4.dp)
                    ) {
                        // Index 0 must stay in step with the first entry of the cards list in
                        // HomePageMobileViewQuickCardContent (emergency numbers).
                        HomePageMobileViewQuickCardContent(theme, 0)
                    }

                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(70.dp)
                            .clickable {
                                navigator.navigate(FaqsPageDestination(propertyUuid))
                            }
                            .placeholder(isLoading, highlight = shimmerHighlight),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(4.dp)
                    ) {
                        // Index 1 selects the second entry (FAQs). Reordering that list would swap
                        // the labels without changing these navigation targets.
                        HomePageMobileViewQuickCardContent(theme, 1)
                    }
                }

                // Recomputed on every recomposition from the SnapshotStateList, so adding or
                // removing features changes the grid with no extra state.
                val visibleItems = menuItemsMain.visibleFeatureItems()

                Spacer(Modifier.height(24.dp))

                Text(
                    text = "Explore now!",
                    modifier = Modifier.placeholder(visible = isLoading, highlight = shimmerHighlight),
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                /** ───── FEATURE GRID ───── */
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.padding(top = 15.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    // The grid items are index-based with no key, and each cell is label text
                    // only.
                    items(visibleItems.size) { index ->
                        val item = visibleItems[index]
                        // Lowercases before the lookup so mixed-case feature names still find
                        // their label. Otherwise it falls back to the original casing.
                        Text(
                            text = featureDisplayNames[item.feature.lowercase()] ?: item.feature,
                            modifier = Modifier.placeholder(isLoading, highlight = shimmerHighlight),
                            color = Color.Black
                        )
                    }
                }

                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Renders one bulletin slot for the given index. It is used as the AnimatedContent body, so the
 * outgoing and incoming cards each call it with their own index.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun HomePageMobileViewBulletinContent(
    navigator: DestinationsNavigator,
    propertyUuid: String,
    shimmerHighlight: PlaceholderHighlight,
    bulletinsState: MutableState<List<Bulletin>>,
    isLoadingState: MutableState<Boolean>,
    theme: PropertyColors,
    index: Int
) {
    // An index past the end yields null. Every later read then falls back: white background,
    // magenta shine, black text, an "# Untitled" title, and a tap that does nothing.
    val currentBulletin = bulletinsState.value.getOrNull(index)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(MOBILE_CARD_HEIGHT_DP.dp)
            .clickable {
                // Leaves the click handler early when there is no bulletin or its id is null, so
                // navigation always receives a real id.
                val bulletinId = currentBulletin?.id ?: return@clickable
                val keyword = "project billing"

                // This is a whole-title, case-insensitive match. "PROJECT BILLING" opens the bills
                // page with the bulletin id, while "Project Billing Update" still opens the
                // bulletin page.
                if (currentBulletin?.title.equals(keyword, ignoreCase = true)) {
                    navigator.navigate(BillsPageDestination(propertyUuid,bulletinId))
                }else{
                    navigator.navigate(BulletinsPageDestination(propertyUuid, bulletinId))
                }
            }
            .placeholder(isLoadingState.value, highlight = shimmerHighlight),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(Color.Transparent),
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        // Checks the whole list rather than the current bulletin. An out-of-range index on a
        // non-empty list still draws the normal card with fallbacks.
        if (bulletinsState.value.isEmpty()) {
            HomePageMobileViewEmptyBulletinContent(theme)
        } else {
            // Layers are stacked in order: the background effect first, then the title box over
            // it.
            Box(Modifier.fillMaxSize()) {
                // Helper for safe color parsing
                val bgColor =
                    remember(currentBulletin?.color) { try { Color(currentBulletin?.color?.toColorInt() ?: Color.White.toArgb()) } catch (_: Exception) { Color.White } }
                // Each color is remembered against its raw string, so parsing reruns only when
                // that string changes. A null string takes the elvis fallback. A string toColorInt
                // cannot parse throws, and the catch returns the same fallback color.
                val holoColor =
                    remember(currentBulletin?.holoColor) { try { Color(currentBulletin?.holoColor?.toColorInt() ?: Color.Magenta.toArgb()) } catch (_: Exception) { Color.Magenta } }
                // This text color is applied to the title in the content layer, not taken from the
                // theme.
                val textColor =
                    remember(currentBulletin?.textColor) { try { Color(currentBulletin?.textColor?.toColorInt() ?: Color.Black.toArgb()) } catch (_: Exception) { Color.Black } }
                // A null or empty photo1 selects the solid color with the animated shine. Any
                // other value is loaded as a 30dp-blurred image at 30% opacity.
                val previewUrl = currentBulletin?.photo1

                // 1. LAYER: Dynamic Background
                if (previewUrl.isNullOrEmpty()) {
                    // Solid Color
                    Box(Modifier.fillMaxSize().background(bgColor))

                    // HOLOGRAPHIC SHINY EFFECT for Solid Color
                    val infiniteTransition = rememberInfiniteTransition(label = "CardShine")
                    // Runs from -1000 to 1000 over 2500ms at constant speed, then jumps back and
                    // repeats. The value is read inside drawWithCache, so each frame rebuilds the
                    // draw cache instead of recomposing the card.
                    val shineOffset by infiniteTransition.animateFloat(
                        initialValue = -1000f,
                        targetValue = 1000f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(2500, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        ),
                        label = "OffsetTransition"
                    )

                    // The gradient runs diagonally from (offset-500, offset-500) to (offset+500,
                    // offset+500) in pixels. At offset 0 the band spans (-500,-500) to (500,500)
                    // and crosses the card's top-left area. At -1000 it lies fully off-card, and
                    // the transparent end colors clamp beyond it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .drawWithCache {
                                // Avoid drawing any gradient if they match the base color
                                if (holoColor == bgColor) {
                                    // An empty draw block keeps the modifier valid while drawing
                                    // nothing.
                                    onDrawBehind { }
                                } else {
                                    val shineBrush = Brush.linearGradient(
                                        colors = listOf(
                                            Color.Transparent,
                                            holoColor.copy(alpha = 0.4f),
                                            Color.White.copy(alpha = 0.6f),
                                            holoColor.copy(alpha = 0.4f),
                                            Color.Transparent
                                        ),
                                        start = Offset(shineOffset - 500f, shineOffset - 500f),
                                        end = Offset(shineOffset + 500f, shineOffset + 500f)
                                    )
                                    // The brush is built in the cache block and the rectangle
                                    // covers the full card size behind any content.
                                    onDrawBehind {
                                        drawRect(brush = shineBrush)
                                    }
                                }
                            }
                    )
                } else {
                    // Blurred Image Effect
                    GlideImage(
                        model = previewUrl,
                        contentDescription = "Bulletin Background",
                        modifier = Modifier.fillMaxSize().blur(30.dp),
                        contentScale = ContentScale.Crop,
                        alpha = 0.3f
                    )
                }

                // 2. LAYER: Content with Top-Start Alignment
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Support old and new formatting
                    val markdownText =
                        currentBulletin?.title ?: "# Untitled"

                    // The title text goes through parseSimpleMarkdown before display. Long results
                    // are limited to two lines and end with an ellipsis.
                    Text(
                        text = parseSimpleMarkdown(markdownText),
                        style = MaterialTheme.typography.titleMedium,
                        color = textColor,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Shows the placeholder message used both by the page's empty branch and by the bulletin card when
 * the list is empty. Its icon and text take theme.textColor.
 */
@Composable
fun HomePageMobileViewEmptyBulletinContent(theme: PropertyColors) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 8dp end padding is applied inside the 24dp size, so the icon itself is drawn in a
        // 16dp-wide area.
        Icon(
            imageVector = Icons.Rounded.NotificationsActive,
            contentDescription = "No Bulletins",
            tint = theme.textColor,
            modifier = Modifier
                .size(24.dp)
                .padding(end = 8.dp)
        )

        Text(
            "No new updates. We'll keep you informed here when there's news.",
            style = TextStyle(fontSize = 18.sp, lineHeight = 23.sp),
            color = theme.textColor
        )
    }
}

/**
 * Turns an index into one drawable-and-label pair and lays it out as an image on the left half and
 * the label with an arrow on the right half.
 */
@Composable
fun HomePageMobileViewQuickCardContent(theme: PropertyColors, index: Int) {
    val cards = listOf(
        R.drawable.ic_emergency_contact to "Emergency Numbers",
        R.drawable.ic_faqs to "FAQs"
    )

    // Siguraduhin na hindi lalampas sa index size para iwas crash
    val safeIndex = index.coerceIn(0, cards.size - 1)
    // An out-of-range index is clamped instead of throwing. For example, 5 shows the FAQs card and
    // -1 shows the emergency card.
    val (imageRes, labelText) = cards[safeIndex]

    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .weight(0.5f)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // Fit scaling keeps the whole drawable visible inside its half, minus 4dp of side
            // padding and 8dp of top and bottom padding.
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = labelText,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 4.dp, vertical = 8.dp)
            )
        }

        Box(
            modifier = Modifier
                .weight(0.5f)
                .fillMaxHeight()
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = labelText,
                    style = TextStyle(fontSize = 11.sp),
                    color = theme.textColor
                )
            }

            // Aligned to the center end of the right half and drawn over the label column, so a
            // long label can run under the 48dp arrow.
            Icon(
                imageVector = Icons.Outlined.ArrowForward,
                contentDescription = "Arrow",
                tint = theme.textColor,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(48.dp)
            )
        }
    }
}
