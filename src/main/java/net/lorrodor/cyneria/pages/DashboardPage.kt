/*
 * Builds the property dashboard screen. Once the auth view model reports an authenticated user, it
 * fetches financial stats for the given property over a fixed one-year range and keeps them in
 * local state. The page then sums the expense and revenue amounts and shows them, together with
 * net income, in gradient cards drawn by BoxCard. BoxCard passes each amount string through
 * formatAmount before showing it. Until a fetch succeeds, only the section headers and the filter
 * labels appear, and the top and bottom bars navigate to other destinations that carry the same
 * propertyUuid.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.BottomNavigationBar
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.FinancialStats
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// === Main Page ===
@Destination
@Composable
fun DashboardPage(
    authViewModel: AuthViewModel,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    // Holds the fetched stats, where null means not loaded yet or every fetch so far has failed.
    // remember keeps the value across recompositions, but it is lost when the screen leaves
    // composition.
    val financialStats = remember { mutableStateOf<FinancialStats?>(null) }
    // The effect below compares this with == true, so only an exact true value allows a fetch.
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()
    val context = LocalContext.current
    val backgroundColor = Color(0xFFF9F7FB)

    // Keyed on user and isAuthed, so Compose cancels any running fetch and starts a new one
    // whenever either changes, for example when login fills in user. propertyUuid is not a key, so
    // a change of property alone does not start a new fetch.
    LaunchedEffect(user, isAuthed) {
        if (isAuthed == true && user != null) {
            try {
                // The service is obtained again from the current context on every run of the
                // effect.
                val service = RetrofitInstance.financialStats(context)
                // The date range is fixed to the whole of 2025, which matches the fixed date label
                // on every card.
                val response = service.getFinancialStats(propertyUuid, "2025-01-01", "2025-12-31")
                financialStats.value = response
            } catch (e: Exception) {
                // On failure the state keeps its previous value, so the cards stay hidden or keep
                // showing older figures. A cancellation caused by a key change is also an
                // Exception, so it lands here and gets logged too.
                Log.e("DashboardPage", "Error fetching financial stats: ${e.message}")
            }
        }
    }

    // Zero insets on both the modifier and contentWindowInsets stop the scaffold from adding
    // system-bar padding, so paddingValues covers only the top and bottom bars.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets(0.dp)),
        topBar = {
            TopBar(
                onBack = { navigator.navigate(HomePageDestination(propertyUuid)) },
                title = "Dashboard",
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        bottomBar = {
            BottomNavigationBar(
                navigator = navigator,
                page = "Dashboard",
                propertyUuid = propertyUuid
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = WindowInsets(0.dp)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 15.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This gap sits outside the scrolling column, so it stays in place while everything
            // below it scrolls.
            Spacer(modifier = Modifier.height(12.dp))

            // Only this column scrolls, and the headers and filter rows scroll away together with
            // the cards.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Financials",
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp,
                            color = Color.Black
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // These are static labels, and nothing here changes the requested date
                            // range.
                            FilterDropdown("Select Month")
                            FilterDropdown("Select Year")
                        }
                    }

                    // The cards are composed only once stats are non-null, so an empty or failed
                    // fetch leaves just the header row.
                    financialStats.value?.let { stats ->
                        val expenseTotal = stats.expenses.sumOf { it.amount }
                        val revenueTotal = stats.revenues.sumOf { it.amount }
                        // Net income is floored at zero: revenue 500.0 and expenses 800.0 give
                        // -300.0, which is shown as 0.00.
                        val netIncomeValue = (revenueTotal - expenseTotal).coerceAtLeast(0.0)

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            BoxCard(
                                title = "Expenses Collection",
                                amount = "₱${String.format("%,.2f", expenseTotal)}",
                                date = "2025",
                                gradient = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFF975AB6),
                                        Color(0xFFCAA8DC)
                                    )
                                ),
                                width = 190.dp,
                                height = 190.dp
                            )
                            BoxCard(
                                title = "Revenue Collection",
                                amount = "₱${String.format("%,.2f", revenueTotal)}",
                                date = "2025",
                                gradient = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFF464460),
                                        Color(0xFF8682B7)
                                    )
                                ),
                                width = 190.dp,
                                height = 190.dp
                            )
                        }
                        // This full-width card sits below the two square ones, and its 400.dp
                        // width is fixed rather than filling the row.
                        BoxCard(
                            title = "Net Income",
                            amount = "₱${String.format("%,.2f", netIncomeValue)}",
                            date = "2025",
                            gradient = Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF636CCB),
                                    Color(0xFFAFC9DB)
                                )
                            ),
                            width = 400.dp,
                            height = 150.dp
                        )
                    }
                }
                // A second section follows with the same header, filters and cards, reading the
                // same state, so both sections always show identical figures.
                Spacer(modifier = Modifier.height(20.dp))
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Financials",
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp,
                            color = Color.Black
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            FilterDropdown("Select Month")
                            FilterDropdown("Select Year")
                        }
                    }
                    // The same totals as the first section, computed again from the same stats
                    // object.
                    financialStats.value?.let { stats ->
                        val expenseTotal = stats.expenses.sumOf { it.amount }
                        val revenueTotal = stats.revenues.sumOf { it.amount }
                        val netIncomeValue = (revenueTotal - expenseTotal).coerceAtLeast(0.0)

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            BoxCard(
                                title = "Expenses Collection",
                                amount = "₱${String.format("%,.2f", expenseTotal)}",
                                date = "2025",
                                gradient = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFF975AB6),
                                        Color(0xFFCAA8DC)
                                    )
                                ),
                                width = 190.dp,
                                height = 190.dp
                            )
                            BoxCard(
                                title = "Revenue Collection",
                                amount = "₱${String.format("%,.2f", revenueTotal)}",
                                date = "2025",
                                gradient = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFF464460),
                                        Color(0xFF8682B7)
                                    )
                                ),
                                width = 190.dp,
                                height = 190.dp
                            )
                        }
                        BoxCard(
                            title = "Net Income",
                            amount = "₱${String.format("%,.2f", netIncomeValue)}",
                            date = "2025",
                            gradient = Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF636CCB),
                                    Color(0xFFAFC9DB)
                                )
                            ),
                            width = 400.dp,
                            height = 150.dp
                        )
                    }
                }
            }
        }
    }
}

// === Filter Dropdown ===
@Composable
fun FilterDropdown(label: String) {
    // A fixed-height rounded pill that shows the label. It has no click handling and opens no
    // menu.
    Box(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFFE8E3F2))
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(text = label, color = Color(0xFF5B4E7B), fontSize = 13.sp)
    }
}

// === Card Component ===
@Composable
fun BoxCard(
    title: String,
    amount: String,
    date: String,
    gradient: Brush,
    width: Dp = 190.dp,
    height: Dp = 190.dp,
    textColor: Color = Color.White
) {
    // Cached per amount string, so formatAmount runs again only when the caller passes a different
    // amount.
    val formattedAmount = remember(amount) { formatAmount(amount) }

    // The card size comes only from the width and height arguments. The 12.dp padding is applied
    // after clip and background, so the gradient fills the whole rounded shape and only the
    // content is inset.
    Box(
        modifier = Modifier
            .height(height)
            .width(width)
            .clip(RoundedCornerShape(16.dp))
            .background(gradient)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceAround spreads the date row, the title and the amount row evenly down the card's
        // height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The date is drawn at 80% of textColor's opacity, so it reads as less prominent
                // than the title and amount.
                Text(date, color = textColor.copy(alpha = 0.8f), fontSize = 12.sp)
            }

            Text(
                title,
                color = textColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Light
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(formattedAmount, color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A decorative chevron with no content description, and neither it nor the card
                // handles clicks.
                Icon(
                    painter = painterResource(id = R.drawable.chevron_right),
                    contentDescription = null,
                    tint = textColor
                )
            }
        }
    }
}

// Shortens large amounts to B/M with a peso prefix; non-numeric input is returned unchanged.
fun formatAmount(amount: String): String {
    return try {
        val num = amount.replace(",", "").toDouble()
        // Thresholds are checked from largest to smallest. Values below a million, including
        // negatives, fall to the else branch and lose their decimals without grouping, so 1234.56
        // becomes "1235".
        val formatted = when {
            // 1250000000.0 gives "1.3B" and 2500000.0 gives "2.5M". format uses the default
            // locale, so the decimal separator follows the device settings.
            num >= 1_000_000_000 -> "%.1fB".format(num / 1_000_000_000)
            num >= 1_000_000 -> "%.1fM".format(num / 1_000_000)
            else -> String.format("%.0f", num)
        }
        "₱$formatted"
    } catch (_: Exception) {
        // Returning the original string keeps the caller's text on screen instead of failing the
        // card.
        amount
    }
}
