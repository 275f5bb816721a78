/*
 * Draws a fixed bottom bar with a home button and a notification button, each navigating to its
 * destination with the given propertyUuid. Each icon is chosen from two inputs: whether the page
 * string names that button's page, and the subdomain stored in SubdomainPrefs. The bar's colours
 * come from the same context's subdomain theme. A count badge sits on the notification icon when
 * there are unseen items.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.NotificationPageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * page is compared with the exact strings "Home" and "Notification", so any other value, or
 * different casing, shows both icons in their light variant; unseenCount defaults to 0, which
 * hides the badge.
 */
@Composable
fun BottomNavigationBar(
    navigator: DestinationsNavigator,
    page: String,
    propertyUuid: String,
    unseenCount: Int = 0
) {
    val context = LocalContext.current
    // The theme is looked up from the context on every recomposition and feeds both the bar tint
    // and the badge colour.
    val theme = SubdomainColors.getTheme(context)

    // Only the top corners are rounded (40dp), so the 75dp card sits flush against the bottom
    // edge; primary at 25% alpha gives a translucent tint.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(75.dp),
        shape = RoundedCornerShape(
            topStart = 40.dp,
            topEnd = 40.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        colors = CardDefaults.cardColors(
            containerColor = theme.primary.copy(alpha = 0.25f)
        )
    ) {
        // SpaceEvenly spreads the two buttons with equal gaps at both ends and between them.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Home Icon
            IconButton(
                onClick = { navigator.navigate(HomePageDestination(propertyUuid)) }
            ) {
                // Lowercasing makes the subdomain match case-insensitive; a null subdomain stays
                // null, matches neither string and falls through to the default icons.
                val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
                // For example, page "Home" with subdomain "Cyneria" gives cyneria_menu_dark;
                // "SmartHaus" gives smarthaus whatever the page; no subdomain on page "Settings"
                // gives home_light.
                Image(
                    painter = painterResource(
                        if (page == "Home")
                            if (subdomain == "cyneria") R.drawable.cyneria_menu_dark
                            else if (subdomain == "smarthaus") R.drawable.smarthaus
                            else R.drawable.home_dark
                        else
                            if (subdomain == "cyneria") R.drawable.cyneria_menu_light
                            else if (subdomain == "smarthaus") R.drawable.smarthaus
                            else R.drawable.home_light
                    ),
                    contentDescription = "",
                    modifier = Modifier.size(28.dp)
                )
            }

            // Notification Icon with Overlap
            Box {
                // Wrapping the button in a Box lets the badge be aligned to the Box's top-end
                // corner so it overlaps the icon.
                IconButton(
                    onClick = { navigator.navigate(NotificationPageDestination(propertyUuid)) }
                ) {
                    // Same subdomain rule as the home icon: the "smarthaus" drawable does not
                    // change with the active page.
                    val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
                    Image(
                        painter = painterResource(
                            if (page == "Notification")
                                if (subdomain == "cyneria") R.drawable.cyneria_notofication_dark
                                else if (subdomain == "smarthaus") R.drawable.smarthaus
                                else R.drawable.notification_dark
                            else
                                if (subdomain == "cyneria") R.drawable.cyneria_notification_light
                                else if (subdomain == "smarthaus") R.drawable.smarthaus
                                else R.drawable.notification_light
                        ),
                        contentDescription = "",
                        modifier = Modifier.size(26.dp)
                    )
                }

                // The badge appears only for a positive count; zero or negative counts hide it.
                if (unseenCount > 0) {
                    // The 4dp offset moves the badge right and up past the corner; horizontal
                    // padding makes CircleShape stretch into a pill for multi-digit counts.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 4.dp, y = (-4).dp)
                            .background(theme.secondary, CircleShape)
                            .padding(horizontal = 6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The count is shown in full with no cap, so 120 renders as "120".
                        Text(
                            text = unseenCount.toString(),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
