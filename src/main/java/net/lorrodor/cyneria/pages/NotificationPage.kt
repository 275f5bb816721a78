/*
 * Shows a property's notifications for the signed-in user. NotificationPage picks a mobile or
 * tablet view by window width, and both views run the same fetch and the same screen layout. Each
 * view waits until the auth view model reports authenticated, fetches the list again whenever the
 * user or auth state changes, keeps the list sorted by id in local state, and shows shimmer
 * placeholders until the first attempt ends. NotificationCard draws one entry and, on tap,
 * launches notificationCardSeenEffect with the card's own seen state and an onSeen callback that
 * writes an updated entry back into the parent's list. The unseen count derived from that list
 * feeds the bottom bar, so an entry replaced through onSeen also changes the bar's count.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.BottomNavigationBar
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.NotificationResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Entry destination for the notifications screen. propertyUuid is passed unchanged to whichever
 * view is chosen, where it scopes the fetch, the top bar's navigation targets, the bottom bar and
 * each card.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Destination
@Composable
fun NotificationPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val isHorizontal = ResposiveController.isHorizontal(windowSize)
    // Any width the controller does not report as horizontal gets the mobile layout, and only
    // horizontal widths get the tablet layout.
    if (!isHorizontal) {
        NotificationPageMobileView(authViewModel, nav, propertyUuid)
    } else {
        NotificationPageTabletView(authViewModel, nav, propertyUuid)
    }
}

/**
 * Phone layout. Its state, fetch and rendering match NotificationPageTabletView step for step, so
 * a change to one usually needs the same change in the other.
 */
@Composable
fun NotificationPageMobileView(
    authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String
) {
    // UI State
    val backgroundColor = Color(0xFFF5F5F5)
    val context = LocalContext.current
    // The theme is read on every composition, but the shimmer highlight below is remembered once,
    // so it keeps the primary color from the first composition.
    val theme = SubdomainColors.getTheme(context)

    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()

    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Starts true so placeholders show before authentication is known. Nothing ever sets it back
    // to true, so it only goes from loading to loaded once.
    var isLoading by remember { mutableStateOf(true) }

    var notifications by remember { mutableStateOf<List<NotificationResponse>>(emptyList()) }
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = 0.3f))
    }
    // Fetch notifications
    LaunchedEffect(user, isAuthed) {
        // Any value other than true skips the fetch. isLoading then stays true and the shimmer
        // placeholders stay up until auth state changes.
        if (isAuthed == true) {
            try {
                // A role_id of exactly "7" sends "owner". Any other value, including a null user,
                // sends "tenant".
                val userRoleId = if (user?.role_id == "7") "owner" else "tenant"
                val notificationApi = RetrofitInstance.notification(context)
                val response = notificationApi.getNotification(userRoleId, propertyUuid)
                // An empty list is handled as a failure. The error text appears and notifications
                // keeps its previous value, which is the empty list on the first load.
                if (response.isNotEmpty()) {
                    // Sorts ascending by id, so ids 9, 3, 5 display as 3, 5, 9. Clearing the error
                    // removes a message left by an earlier attempt.
                    notifications = response.sortedBy { it.id }
                    errorMessage = null
                } else {
                    errorMessage = "Failed to fetch Notification"
                }
            } catch (e: CancellationException) {
                // A restart of the effect cancels this fetch; that is no failure to show.
                throw e
            } catch (e: Exception) {
                // The message is shown in red above the list and logged at debug level under the
                // tag "error". The previous list stays on screen.
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error", errorMessage.toString())
            } finally {
                // finally also runs when a restart cancels the fetch. A restarted effect therefore
                // shows the current list, not placeholders, until its own fetch finishes.
                isLoading = false
            }
        }
    }

    // Recomputed when notifications is replaced. For example, flags 0, 1, 0 give a count of 2.
    // Only a flag of exactly 0 counts as unseen.
    val unseenCount by derivedStateOf {
        notifications.count { it.is_seen_flag == 0 }  // Count unseen notifications
    }
    // Back navigates home and the profile link opens the profile, both for the current property.
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        TopBar(
            onBack = { nav.navigate(HomePageDestination(propertyUuid = propertyUuid)) },
            title = "Notifications",
            onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
        )
    }, bottomBar = {
        BottomNavigationBar(nav, "Notification", propertyUuid, unseenCount)
    }, containerColor = backgroundColor, content = { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shown only while errorMessage is non-null, and a successful fetch clears it.
            errorMessage?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = Color.Red,
                    fontWeight = FontWeight.Bold,

                    )
            }
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Three fixed placeholder cards stand in for the list until the first fetch
                // attempt finishes, whatever its outcome.
                if (isLoading) {
                    items(3) { notificationShimmerItem(shimmerHighlight) }
                } else {
                    // Keys must be unique ids, because LazyColumn rejects duplicate keys. Keying
                    // by id keeps each card's remembered seen state with its notification. onSeen
                    // swaps in the entry with the matching id and keeps the order, and a missing
                    // user or owner_uuid is passed on as an empty string, not null.
                    items(
                        notifications,
                        key = { it.id }
                    ) { notification ->
                        NotificationCard(
                            notification = notification,
                            nav = nav,
                            propertyUuid = propertyUuid,
                            userRoleId = user?.role_id,
                            context = context,
                            onSeen = { seen ->
                                notifications = notifications.map { if (it.id == seen.id) seen else it }
                            },
                            userUuid = user?.owner_uuid.orEmpty()
                        )
                    }
                }
            }
        }
    })
}


/**
 * Wider-window layout. Its body matches NotificationPageMobileView, including the fetch, the error
 * handling and the seen-state callback, so the notes there apply here too.
 */
@Composable
fun NotificationPageTabletView(
    authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String
) {
    // UI State
    val backgroundColor = Color(0xFFF5F5F5)
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()

    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    var notifications by remember { mutableStateOf<List<NotificationResponse>>(emptyList()) }
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = 0.3f))
    }
    // Fetch notifications
    LaunchedEffect(user, isAuthed) {
        // As in the mobile view, a value other than true skips the request and leaves the
        // placeholders showing.
        if (isAuthed == true) {
            try {
                val userRoleId = if (user?.role_id == "7") "owner" else "tenant"
                val notificationApi = RetrofitInstance.notification(context)
                val response = notificationApi.getNotification(userRoleId, propertyUuid)
                if (response.isNotEmpty()) {
                    // The sorted list replaces the whole state value, which also recomputes
                    // unseenCount for the bottom bar.
                    notifications = response.sortedBy { it.id }
                    errorMessage = null
                } else {
                    errorMessage = "Failed to fetch Notification"
                }
            } catch (e: CancellationException) {
                // A restart of the effect cancels this fetch; that is no failure to show.
                throw e
            } catch (e: Exception) {
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error", errorMessage.toString())
            } finally {
                // Runs on success, empty result, error and cancellation alike, so the placeholders
                // are never shown again after the first attempt.
                isLoading = false
            }
        }
    }

    val unseenCount by derivedStateOf {
        notifications.count { it.is_seen_flag == 0 }  // Count unseen notifications
    }
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        TopBar(
            onBack = { nav.navigate(HomePageDestination(propertyUuid = propertyUuid)) },
            title = "Notifications",
            onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
        )
    }, bottomBar = {
        BottomNavigationBar(nav, "Notification", propertyUuid, unseenCount)
    }, containerColor = backgroundColor, content = { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            errorMessage?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = Color.Red,
                    fontWeight = FontWeight.Bold,

                    )
            }
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                if (isLoading) {
                    // The placeholder count does not depend on how many notifications the fetch
                    // later returns.
                    items(3) { notificationShimmerItem(shimmerHighlight) }
                } else {
                    items(
                        notifications,
                        key = { it.id }
                    ) { notification ->
                        NotificationCard(
                            notification = notification,
                            nav = nav,
                            propertyUuid = propertyUuid,
                            userRoleId = user?.role_id,
                            context = context,
                            onSeen = { seen ->
                                notifications = notifications.map { if (it.id == seen.id) seen else it }
                            },
                            userUuid = user?.owner_uuid.orEmpty()
                        )
                    }
                }
            }
        }
    })
}

/**
 * Renders one notification. context supplies the theme and is passed on to the tap handler. A null
 * userRoleId is passed on as an empty string when the card is tapped.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun NotificationCard(
    notification: NotificationResponse,
    nav: DestinationsNavigator,
    propertyUuid: String,
    userRoleId: String?,
    context: Context,
    onSeen: (NotificationResponse) -> Unit,
    userUuid: String
) {

    val scope = rememberCoroutineScope()
    val theme = SubdomainColors.getTheme(context)
    // The state is seeded from the notification only on first composition. Later values of
    // notification.is_seen_flag for the same card do not reset it, so only writes to this state
    // change the card's look.
    val isSeenState = remember { mutableStateOf(notification.is_seen_flag) }
    var isSeen by isSeenState

    // Unseen cards fade from the theme's unselected color to white, and seen cards fade from the
    // theme's background color. The brush is rebuilt whenever isSeen changes.
    val backgroundBrush = if (isSeen == 0) {
        Brush.linearGradient(
            colors = listOf(
                theme.unselected,
                Color.White
            )
        )
    } else {
        Brush.linearGradient(
            colors = listOf(
                theme.background,
                Color.White
            )
        )
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // This runs in the card's own coroutine scope, so it is cancelled if the card
                    // leaves composition. The card's seen state is handed over so the call sets
                    // isSeen on this card directly.
                    scope.launch {
                        notificationCardSeenEffect(
                            userRoleId.orEmpty(),
                            context,
                            propertyUuid,
                            notification,
                            nav, userUuid, onSeen, isSeenState
                        )
                    }


                },
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(
                modifier = Modifier
                    .background(backgroundBrush)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // "collection" gets a fixed title. Any other feature is lower-cased, split on
                    // underscores, and each word is capitalized, so "RENT_DUE" becomes "Rent Due".
                    val formattedTitle =  if (notification.feature.feature == "collection") {
                        "Payment Has Been Approved"
                    }else {
                        val featureName = notification.feature.feature
                        featureName.lowercase().split("_")
                            .joinToString(" ") { word ->
                                word.replaceFirstChar { it.titlecase() }
                            }
                    }

                    Text(
                        text = formattedTitle,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // created_at is shown through the shared formatter, to the right of the title,
                    // which SpaceBetween pushes to the far edge.
                    Text(
                        text = DateTimeUtils.formatReadableDateTime(
                            dateTimeString = notification.created_at
                        ),
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }
                // The notification body is shown as is, below the title row.
                Text(
                    text = notification.content,
                    color = Color.Black,
                    fontSize = 16.sp
                )
            }
        }

        // Show "New" badge if isSeen == 0
        if (isSeen == 0) {
            // The badge is drawn inside the outer Box after the Card, so it overlaps the card's
            // bottom-right corner. It disappears as soon as isSeen is set to a non-zero value.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
                    .clip(RoundedCornerShape(20))
                    .background(theme.secondary),
                contentAlignment = Alignment.Center
            ) {
                // The horizontal padding sets the badge's width around the text. The clipped
                // RoundedCornerShape(20) gives the pill its corners.
                Text(
                    text = "New",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        }
    }
}

/**
 * Loading placeholder shaped like a notification card.
 */
@Composable
fun notificationShimmerItem(shimmerHighlight: PlaceholderHighlight) {
    // Uses the same width, corner radius and elevation as NotificationCard, so the list keeps its
    // shape when the real cards replace the placeholders.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // The inner content comes from calling Content() in the scope of a ShimmerColumnContent
        // built from the shared highlight.
        with(ShimmerColumnContent(shimmerHighlight)) { Content() }
    }
}
