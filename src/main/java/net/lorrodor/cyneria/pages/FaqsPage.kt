/*
 * Shows a frequently-asked-questions screen for one property and picks a phone or tablet layout
 * from the window width class. Each layout builds a fixed list of FAQItem question and answer
 * entries and remembers one expanded flag per entry. It shows them in a LazyColumn inside a
 * Scaffold with a TopBar, or shows shimmering placeholder cards while its loading flag is true.
 * FaqItemContent reads and flips the flag at its own index in the shared SnapshotStateList, and
 * Compose then redraws that card with its answer shown or hidden. The top bar's back and profile
 * actions open the home and profile destinations for the same propertyUuid.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.google.accompanist.placeholder.material.placeholder
import net.lorrodor.cyneria.ui.theme.PropertyColors
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Navigation entry point registered through the compose-destinations annotations. propertyUuid is
 * passed on unchanged to whichever layout is chosen, so both layouts open the same property's home
 * and profile pages.
 */
@RootNavGraph
@Destination
@Composable
fun FaqsPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    // The decision rests entirely on ResposiveController.isHorizontal for this windowSize. The
    // result is read again on each recomposition, so a width change can swap layouts.
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    // A false result picks the mobile layout and a true result picks the tablet layout.
    if (!isHorizontal) {

        FaqsPageMobileView(
            nav,
            authViewModel,
            propertyUuid = propertyUuid
        )
    } else {
        FaqsPageTabletView(
            nav,
            authViewModel,
            propertyUuid = propertyUuid
        )
    }
}

/**
 * Phone layout. Its list, remembered flags and loading branch mirror the tablet view in the shown
 * code, so a content change must be made in both functions to keep them in step.
 */
@Composable
fun FaqsPageMobileView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val context = LocalContext.current
    // The theme's primary colour tints each question, each arrow icon and the shimmer highlight.
    val theme = SubdomainColors.getTheme(context)
    // remember has no key, so the highlight keeps the primary colour from the first composition
    // even if getTheme later returns another theme. The alpha of 0.3f gives a 30 percent opaque
    // shimmer.
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f)
        )
    }
    // Starts as false, so the real FAQ cards show. Only a true value switches the screen to the
    // placeholder list.
    var isLoading by remember { mutableStateOf(false) }

    // listOf inside the composable body rebuilds this list on every recomposition. Its order
    // matters, because each entry's position is also the index of its flag in expandedStates.
    val faqs = listOf(
        FAQItem(
            "What are the current condominium dues rates?",
            listOf(
                "The approved monthly condominium dues are as follows:",
                "• Residential Units: Php 130.00 per square meter",
                "• Parking Slots: Php 87.00 per square meter",
                "These rates cover the regular operating and maintenance expenses of the condominium."
            )
        ),

        FAQItem(
            "What do condominium dues cover?",
            listOf(
                "• Security services",
                "• Housekeeping and janitorial services",
                "• Utilities for common areas (electricity and water)",
                "• Preventive maintenance and minor repairs",
                "• Landscaping and grounds maintenance",
                "• Administrative and management costs",
                "• Insurance for common areas",
                "• Contribution to the building’s operating and reserve funds"
            )
        ),
        FAQItem(
            "When are condominium dues due?",
            listOf(
                "Condominium dues are payable monthly and are due on or before the prescribed due date as stated in the billing statement."
            )
        ),
        FAQItem(
            "What happens if condominium dues are not paid on time?",
            listOf(
                "Late payments may be subject to:",
                "• Penalties and interest charges as provided in the Master Deed and Declaration of Restrictions (MDDR)",
                "• Possible suspension of privileges and issuance of gate or facility access restrictions, subject to existing policies"
            )
        ),

        FAQItem(
            "Are parking slots charged separately from residential units?",
            listOf(
                "Yes. Parking slots are billed separately at a rate of Php 87.00 per square meter per month, regardless of whether the parking slot is used or leased."
            )
        ),

        FAQItem(
            "What is a special assessment?",
            listOf(
                "A special assessment is a one-time or time-bound contribution approved by the Board of Trustees to fund major repairs, capital improvements, or critical maintenance projects that are not fully covered by regular dues."
            )
        ),
        FAQItem(
            "Why are special assessments necessary?",
            listOf(
                "Special assessments are necessary to:",
                "• Address major building improvements or repairs",
                "• Preserve the safety, integrity, and value of the property",
                "• Ensure long-term sustainability of the condominium",
                "All special assessments are implemented in accordance with the MDDR and approved by the Board of Trustees."
            )
        ),

        FAQItem(
            "Can condominium dues or assessments be waived?",
            listOf(
                "Condominium dues and assessments are generally not waivable, as they are obligations attached to unit ownership. Any exception must be formally approved by the Board of Trustees and supported by valid justification."
            )
        ),
        FAQItem(
            "Who is responsible for paying condominium dues—the owner or the tenant?",
            listOf(
                "The registered unit owner remains primarily responsible for payment of condominium dues and assessments, even if the unit is leased to a tenant."
            )
        ),
        FAQItem(
            "How can I pay my condominium dues?",
            listOf(
                "Payments may be made through the following modes:",
                "• Property Management Office",
                "• Authorized banks or payment channels",
                "• Other approved payment methods as announced by management",
                "Please keep your official receipt for reference."
            )
        ),
        FAQItem(
            "Where can I raise concerns or questions regarding my billing?",
            listOf(
                "For billing concerns, clarifications, or account statements, unit owners may contact the Property Management Office during office hours or send a formal inquiry via email."
            )
        ),
        FAQItem(
            "Who approves the condominium budget and dues?",
            listOf(
                "The Board of Trustees, in accordance with the Condominium Corporation’s By-Laws and MDDR, reviews and approves the annual budget, dues rates, and any special assessments."
            )
        )
    )

    // Built once with one false flag per FAQ; the 12 entries give 12 flags, all collapsed.
    // remember has no key, so the flags survive recomposition but are never resized. If faqs ever
    // held more entries than flags, FaqItemContent would index past the end.
    val expandedStates = remember {
        mutableStateListOf<Boolean>().apply {
            repeat(faqs.size) { add(false) }
        }
    }

    // The light grey container sits behind the white cards. innerPadding keeps the list clear of
    // the top bar.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid = propertyUuid)) },
                title = "FAQs",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        if (isLoading) {
            // Placeholder list. Its padding and spacing match the real list so the layout does not
            // jump when loading ends.
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A fixed count of 12, which happens to equal the current number of FAQs.
                items(12) {
                    LoadingFaqItem(shimmerHighlight)
                }
            }
        } else {
            // Real list. Each item gets its position so the card can find both its FAQItem and its
            // flag.
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The item value is ignored because FaqItemContent looks up faqs[index] itself and
                // needs the index to toggle expandedStates.
                itemsIndexed(faqs) { index, _ ->
                    FaqItemContent(
                        faqs,
                        theme,
                        expandedStates,
                        index
                    )
                }
            }
        }
    }
}

/**
 * Tablet layout. In the shown code it renders exactly what the phone layout does, with its own
 * list and its own remembered flags.
 */
@Composable
fun FaqsPageTabletView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    // The theme, shimmer and loading flag follow the same rules as in the phone layout.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f)
        )
    }
    var isLoading by remember { mutableStateOf(false) }

    // A separate copy of the FAQ list. Keep its order and length in line with expandedStates
    // below.
    val faqs = listOf(
        FAQItem(
            "What are the current condominium dues rates?",
            listOf(
                "The approved monthly condominium dues are as follows:",
                "• Residential Units: Php 130.00 per square meter",
                "• Parking Slots: Php 87.00 per square meter",
                "These rates cover the regular operating and maintenance expenses of the condominium."
            )
        ),

        FAQItem(
            "What do condominium dues cover?",
            listOf(
                "• Security services",
                "• Housekeeping and janitorial services",
                "• Utilities for common areas (electricity and water)",
                "• Preventive maintenance and minor repairs",
                "• Landscaping and grounds maintenance",
                "• Administrative and management costs",
                "• Insurance for common areas",
                "• Contribution to the building’s operating and reserve funds"
            )
        ),
        FAQItem(
            "When are condominium dues due?",
            listOf(
                "Condominium dues are payable monthly and are due on or before the prescribed due date as stated in the billing statement."
            )
        ),
        FAQItem(
            "What happens if condominium dues are not paid on time?",
            listOf(
                "Late payments may be subject to:",
                "• Penalties and interest charges as provided in the Master Deed and Declaration of Restrictions (MDDR)",
                "• Possible suspension of privileges and issuance of gate or facility access restrictions, subject to existing policies"
            )
        ),

        FAQItem(
            "Are parking slots charged separately from residential units?",
            listOf(
                "Yes. Parking slots are billed separately at a rate of Php 87.00 per square meter per month, regardless of whether the parking slot is used or leased."
            )
        ),

        FAQItem(
            "What is a special assessment?",
            listOf(
                "A special assessment is a one-time or time-bound contribution approved by the Board of Trustees to fund major repairs, capital improvements, or critical maintenance projects that are not fully covered by regular dues."
            )
        ),
        FAQItem(
            "Why are special assessments necessary?",
            listOf(
                "Special assessments are necessary to:",
                "• Address major building improvements or repairs",
                "• Preserve the safety, integrity, and value of the property",
                "• Ensure long-term sustainability of the condominium",
                "All special assessments are implemented in accordance with the MDDR and approved by the Board of Trustees."
            )
        ),

        FAQItem(
            "Can condominium dues or assessments be waived?",
            listOf(
                "Condominium dues and assessments are generally not waivable, as they are obligations attached to unit ownership. Any exception must be formally approved by the Board of Trustees and supported by valid justification."
            )
        ),
        FAQItem(
            "Who is responsible for paying condominium dues—the owner or the tenant?",
            listOf(
                "The registered unit owner remains primarily responsible for payment of condominium dues and assessments, even if the unit is leased to a tenant."
            )
        ),
        FAQItem(
            "How can I pay my condominium dues?",
            listOf(
                "Payments may be made through the following modes:",
                "• Property Management Office",
                "• Authorized banks or payment channels",
                "• Other approved payment methods as announced by management",
                "Please keep your official receipt for reference."
            )
        ),
        FAQItem(
            "Where can I raise concerns or questions regarding my billing?",
            listOf(
                "For billing concerns, clarifications, or account statements, unit owners may contact the Property Management Office during office hours or send a formal inquiry via email."
            )
        ),
        FAQItem(
            "Who approves the condominium budget and dues?",
            listOf(
                "The Board of Trustees, in accordance with the Condominium Corporation’s By-Laws and MDDR, reviews and approves the annual budget, dues rates, and any special assessments."
            )
        )
    )

    // One false flag per FAQ, created once for this composition and never resized.
    val expandedStates = remember {
        mutableStateListOf<Boolean>().apply {
            repeat(faqs.size) { add(false) }
        }
    }

    // Same top bar actions and background as the phone layout. Both actions navigate forward to a
    // destination for the same propertyUuid.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid = propertyUuid)) },
                title = "FAQs",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        if (isLoading) {
            // Placeholder branch, shown only while isLoading is true.
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Shows 12 shimmer cards whatever the real FAQ count is.
                items(12) {
                    LoadingFaqItem(shimmerHighlight)
                }
            }
        } else {
            // Real FAQ list with the same padding and spacing as the placeholder list.
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Passes the position rather than the item, because the card also needs it for its
                // flag.
                itemsIndexed(faqs) { index, _ ->
                    FaqItemContent(
                        faqs,
                        theme,
                        expandedStates,
                        index
                    )
                }
            }
        }
    }
}

/**
 * One FAQ card. Tapping the question flips expandedStates[index]; the answer lines show while it is true.
 */
@Composable
fun FaqItemContent(
    faqs: List<FAQItem>,
    theme: PropertyColors,
    expandedStates: SnapshotStateList<Boolean>,
    index: Int
) {
    // index must be valid for both faqs and expandedStates. The callers keep this by building the
    // flags from faqs.size.
    val faq = faqs[index]
    // The whole card is the tap target. For example, a flag of false becomes true on a tap, and
    // the answer lines and up arrow appear; a second tap reverses this.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expandedStates[index] = !expandedStates[index] },
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        // The 8dp spacing also separates each answer line from the next, not only the answer from
        // the question row.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The row centres the arrow vertically against a question that may wrap onto several
            // lines.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the question all width left after the icon, so long text wraps
                // and the arrow stays at the right edge.
                Text(
                    text = faq.question,
                    modifier = Modifier.weight(1f),
                    color = theme.primary,
                    fontWeight = FontWeight.Bold
                )
                // The arrow points up while the card is expanded and down while it is collapsed. A
                // null contentDescription marks it as decorative for accessibility services.
                Icon(
                    imageVector = if (expandedStates[index]) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = theme.primary
                )
            }
            // Collapsed cards show only the question row.
            if (expandedStates[index]) {
                // Each answer string becomes its own Text, so bullet strings show as separate
                // rows. An empty answer list would show nothing below the question.
                faq.answer.forEach { line -> Text(text = line, color = Color.Black) }
            }
        }
    }
}

/**
 * Loading placeholder shaped like a collapsed FAQ card.
 */
@Composable
fun LoadingFaqItem(shimmerHighlight: PlaceholderHighlight) {
    // A fixed 56dp height gives a placeholder roughly the size of a collapsed card. visible is
    // always true here, so the caller decides when to show the placeholders by choosing which list
    // to render.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .placeholder(visible = true, highlight = shimmerHighlight)
    )
}
