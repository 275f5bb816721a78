/*
 * Renders the tablet home screen as a callable object. The constructor captures the state holders,
 * the theme and the navigator, and invoke(paddingValues) draws from them. It stacks the property
 * background, or a white fill, under a column holding the greeting with the user's name, the
 * bulletin area, two shortcut cards and a four-column grid of visible features. The bulletin area
 * is a fixed card when there are no bulletins, and otherwise a slide carousel driven by
 * currentIndexState. The caller owns every state object: advancing the index moves the carousel,
 * and isLoadingState shimmers every text and card until it turns false.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.togetherWith
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination
import net.cyneria.cyneria.destinations.destinations.FaqsPageDestination
import net.lorrodor.cyneria.dataclasses.Bulletin
import net.lorrodor.cyneria.dataclasses.Feature
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * AnimatedContent and its transition builders require these opt-ins.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalAnimationApi::class)

internal class HomePageTabletViewContent(
    private val bgUrlState: MutableState<String?>,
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
     * Holds no state of its own. Every value read during invoke comes from the State objects
     * passed in, so callers trigger recomposition by writing to those.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Used only as the vertical padding of the content column below.
        val topPadding = 10.dp
        // Reading through the delegate subscribes this composition to currentIndexState, so any
        // write to it recomposes and drives the bulletin slide below.
        val currentIndex by currentIndexState

        // Fills the area left after the scaffold's paddingValues, and layers the background under
        // the content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading the value here subscribes the Box content to bgUrlState, so a new URL swaps
            // the background on the next recomposition.
            val bgUrl = bgUrlState.value

            when {
                // A null or empty URL gets a plain white fill instead of an image request.
                bgUrl.isNullOrEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                    )
                }
                else -> {
                    // Cropped to fill the screen and drawn at 25% opacity so the dark text laid
                    // over it stays readable.
                    GlideImage(
                        model = bgUrl,
                        contentDescription = "Property Background",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        alpha = 0.25F
                    )
                }
            }

            // Box stacks children in order, so this Column is drawn over the background above.
            // Vertical padding of 10dp plus the greeting row's 8dp puts the greeting 18dp below
            // the top inset.
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp, vertical = topPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // The greeting and the name share one row, start at the left edge and are centred
                // vertically against each other.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The trailing space in the greeting separates it from the bold name Text that
                    // follows in the same row.
                    Text(
                        text = buildString {
                            append("Welcome back, ")
                        },
                        color = Color.Black,
                        fontSize = 23.sp,
                        modifier = Modifier.placeholder(
                            visible = isLoadingState.value,
                            highlight = shimmerHighlight
                        )
                    )

                    (userState.value?.name ?: userState.value?.username)?.let { displayName ->
                        val truncatedName = if (displayName.length > 12) displayName.take(12) else displayName

                        // The name wins over the username; if both are null this Text is skipped
                        // and only the greeting shows. Names over 12 characters are cut without an
                        // ellipsis, so a 15-character name shows its first 12.
                        Text(
                            text = buildString {
                                append(truncatedName)
                            },
                            color = Color.Black,
                            fontSize = 23.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.placeholder(
                                visible = isLoadingState.value,
                                highlight = shimmerHighlight
                            )
                        )
                    }
                }

                // Adds 16dp between the greeting row and the announcements heading.
                Spacer(modifier = Modifier.height(16.dp))

                // Heading above the bulletin area. It is shimmered like the rest while
                // isLoadingState is true.
                Text(
                    text = "Stay updated to Announcement(s)",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.placeholder(
                        visible = isLoadingState.value,
                        highlight = shimmerHighlight
                    )
                )

                // Adds 18dp between the heading and the bulletin area.
                Spacer(modifier = Modifier.height(18.dp))

                // Captured once per composition; the empty check and the carousel see the same
                // snapshot of the list.
                val bulletins = bulletinsState.value
                // An empty list gets a fixed 120dp card in place of the carousel, so the slide
                // animation only runs once at least one bulletin exists. While loading, this card
                // is shimmered too.
                if (bulletins.isEmpty()) {
                    // The transparent container lets the background show through, so only the 4dp
                    // elevation and the shimmer outline this card.
                    Card(
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                        shape = RoundedCornerShape(16.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .placeholder(
                                visible = isLoadingState.value,
                                highlight = shimmerHighlight
                            ),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.Transparent
                        )
                    ) {
                        // Receives the same theme that the carousel pages are given.
                        bulletinCardContent(theme)
                    }
                } else {
                    // The transition receives only the index, not a bulletin;
                    // HomePageTabletViewBulletinContent reads bulletinsState itself. Each index change
                    // slides the new page in from the right edge (offset +width) while the old one
                    // leaves to the left (offset -width).
                    AnimatedContent(
                        targetState = currentIndex,
                        transitionSpec = {
                           slideInHorizontally { width -> width } togetherWith
                           slideOutHorizontally { width -> -width }
                        },
                        label = "BulletinTransition"
                    ) { index ->
                        HomePageTabletViewBulletinContent(index = index, navigator = navigator, propertyUuid = propertyUuid, shimmerHighlight = shimmerHighlight, bulletinsState = bulletinsState, isLoadingState = isLoadingState, theme = theme)
                    }
                }

                // Adds 16dp between the bulletin area and the shortcut row.
                Spacer(modifier = Modifier.height(16.dp))

                // Equal 1f weights split the row width between the two 70dp shortcut cards, with
                // 16dp between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Clickable sits outside the placeholder and does not check isLoadingState, so
                    // taps navigate even while the card is shimmering.
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(70.dp)
                            .clickable {
                                // The page receives the same property UUID this view was built
                                // with.
                                navigator.navigate(EmergencyContactPageDestination(propertyUuid))
                            }
                            .placeholder(
                                visible = isLoadingState.value,
                                highlight = shimmerHighlight
                            ),
                        shape = RoundedCornerShape(16.dp),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 4.dp
                        ),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White
                        )
                    ) {
                        // The card body comes from emergencyContactCardContent, drawn with the
                        // property theme.
                        emergencyContactCardContent(theme)
                    }
                    // Uses the same size, shape, shimmer and tap rule as the emergency card, but
                    // leads to the FAQ page.
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(70.dp)
                            .clickable {
                                navigator.navigate(FaqsPageDestination(propertyUuid))
                            }
                            .placeholder(
                                visible = isLoadingState.value,
                                highlight = shimmerHighlight
                            ),
                        shape = RoundedCornerShape(16.dp),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 4.dp
                        ),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White
                        )
                    ) {
                        faqsCardContent(theme)
                    }
                }

                // Adds 24dp between the shortcut cards and the feature heading.
                Spacer(modifier = Modifier.height(24.dp))

                // Heading for the feature grid below, shimmered while loading.
                Text(
                    text = "Explore now!",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.placeholder(
                        visible = isLoadingState.value,
                        highlight = shimmerHighlight
                    )
                )

                // Features that are not shown in the grid
                val featureHiddenNames = listOf(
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


                // Keys are lowercase feature names, matching the lowercased comparison used for
                // exclusion.
                val featureDisplayNames = mapOf(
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
                    "payment_request" to "Payment Request"
                )

                // Names are lowercased before the lookup, so "Booking" and "booking" are both
                // excluded. The lookup list only holds lowercase entries. This filter, the list
                // and the map are rebuilt on every recomposition, and reading menuItemsMain here
                // subscribes to its changes.
                val visibleMenuItems = menuItemsMain.filter {
                    // For example, a feature named "Dashboard" becomes "dashboard" and is dropped,
                    // while "bill" stays. Each check scans the eleven hidden names in order.
                    !featureHiddenNames.contains(it.feature.lowercase())
                }

                // Four fixed columns regardless of width. Tile size is set only by the available
                // width and the 18dp gaps.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    modifier = Modifier.padding(top = 15.dp)
                ) {
                    // Items are addressed by position in the filtered list, so grid order follows
                    // menuItemsMain with excluded entries removed.
                    items(visibleMenuItems.size) { index ->
                        CombinedGridCardForFeature(
                            feature = visibleMenuItems[index],
                            featureDisplayNames = featureDisplayNames,
                            navigator = navigator,
                            propertyUuid = propertyUuid,
                            shimmerHighlight = shimmerHighlight,
                            userState = userState,
                            isLoadingState = isLoadingState
                        )
                    }
                }

                // Leaves 24dp below the grid at the end of the column.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
