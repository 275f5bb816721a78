/*
 * Shows the signed-in user's amenity reservations for one property, with navigation to the
 * reserve, home and profile pages. AmenityPage picks a tablet or mobile layout from the window
 * width class, and the two layouts build the same screen. Each layout remembers a snapshot list
 * and a loading flag, launches loadReserveAmenities for the current propertyUuid, and clears the
 * flag once that call returns. While the flag is set, shimmer placeholder cards appear. After
 * that, the layout shows either an empty-state message or one card per reservation.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import kotlinx.coroutines.launch

import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.ReserveAmenitiesPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.ReserveResponse
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Both layouts called below carry the same API-level annotation, so this entry point declares it
 * as well.
 */
@RequiresApi(Build.VERSION_CODES.P)
@OptIn(ExperimentalMaterial3Api::class)
@Destination
@Composable
fun AmenityPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String

) {
    // The branch depends only on the window width class. The two call sites are separate places in
    // the composition, so switching width class drops the old layout's remembered list and flag,
    // and the new layout starts its own load.
    if (ResposiveController.isHorizontal(windowSize)) {
        AmenityPageTabletView(authViewModel, nav, propertyUuid)
    } else {
        AmenityPageMobileView(authViewModel, nav, propertyUuid)
    }
}

@RequiresApi(Build.VERSION_CODES.P)
@Composable
fun AmenityPageMobileView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    // The context serves two uses: the theme lookup, and the load, which passes it on to
    // RetrofitInstance.amenity.
    val context = LocalContext.current
    val subdomainTheme = SubdomainColors.getTheme(context)
    // collectAsState with no initial value reads a StateFlow, so the page recomposes on each new
    // user. The load below, however, only sees the value current when the effect starts. A null
    // user at that moment sends the request as a tenant with empty uuids.
    val user by authViewModel.user.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val backgroundColor: Color = Color(0xFFF5F5F5)
    // The list is remembered so it survives recomposition. Because it is a SnapshotStateList, the
    // clear and addAll inside the load recompose the list below without any extra signal.
    val reserveAmenity = remember { mutableStateListOf<ReserveResponse>() }
    // The flag starts true so the first frame shows placeholders. It turns false only after the
    // load returns, whether the load succeeded or failed.
    var isLoading by remember { mutableStateOf(true) }
    // The highlight is remembered without a key, so it keeps the primary colour from the first
    // composition.
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = subdomainTheme.primary.copy(alpha = 0.3F)
        )
    }

    // The effect is keyed on propertyUuid. It runs on entry and again only when the uuid changes,
    // not when the user changes.
    LaunchedEffect(propertyUuid) {
        // The load runs in the scope from rememberCoroutineScope, not the effect's own scope. It
        // is therefore tied to this composable's lifetime rather than cancelled by a change of
        // propertyUuid.
        coroutineScope.launch {
            loadReserveAmenities(
                context,
                propertyUuid,
                reserveAmenity,
                user
            )
            // This line runs after either outcome because loadReserveAmenities catches its own
            // exceptions. A failed first request leaves the list empty, and the page shows "No
            // Amenities Found".
            isLoading = false
        }
    }

    // The first lambda given to TopBar navigates home and the trailing lambda opens the profile.
    // Both pass propertyUuid along.
    Scaffold(
        topBar = {
            TopBar(
                {
                    nav.navigate(HomePageDestination(propertyUuid))
                },
                "Amenity"
            ) {
                nav.navigate(ProfilePageDestination(propertyUuid))
            }
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The reserve button sits above both the placeholder and loaded states, so reserving
            // is reachable before the load finishes.
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedButton(
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = subdomainTheme.primary
                    ),
                    border = BorderStroke(
                        width = 1.dp,
                        color = subdomainTheme.primary
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        nav.navigate(ReserveAmenitiesPageDestination(propertyUuid))
                    }
                ) {
                    Text("Reserve Amenity")
                }

                // Three placeholder cards stand in for the list while loading, each with four
                // shimmering blank lines.
                if (isLoading) {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(3) {
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(4.dp),
                                shape = RoundedCornerShape(12.dp),
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    repeat(4) {
                                        // The single-space text gives each line the height of one
                                        // text line, which the placeholder modifier then paints
                                        // over with the shimmer.
                                        Text(text = " ", modifier = Modifier.placeholder(
                                            visible = true,
                                            highlight = shimmerHighlight,
                                        ))
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // An empty list here means either no reservations or a failed request, because
                    // both leave the list with no entries.
                    if(reserveAmenity.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(text = "No Amenities Found", color = Color.Gray)
                        }
                    } else {
                        // The top and bottom content padding keep the first and last cards clear
                        // of the button and the screen edge while scrolling.
                        LazyColumn(
                            contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // One Card is drawn per reservation, in list order. No key is given,
                            // so items are tracked by position.
                            items(reserveAmenity) { reservation ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                                ) {
                                    // The with call makes the AmenityCardContent built from the
                                    // theme and this reservation the receiver, so its Content()
                                    // renders inside this Card.
                                    with(AmenityCardContent(subdomainTheme, reservation)) { Content() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The tablet layout repeats the mobile layout's state, load and layout, including the full-width
 * button and the single-column list.
 */
@RequiresApi(Build.VERSION_CODES.P)
@Composable
fun AmenityPageTabletView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val subdomainTheme = SubdomainColors.getTheme(context)
    val user by authViewModel.user.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val backgroundColor: Color = Color(0xFFF5F5F5)
    val reserveAmenity = remember { mutableStateListOf<ReserveResponse>() }
    var isLoading by remember { mutableStateOf(true) }
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = subdomainTheme.primary.copy(alpha = 0.3F)
        )
    }

    // The same effect rules apply as on mobile: the load runs once per propertyUuid, and the flag
    // clears on either outcome.
    LaunchedEffect(propertyUuid) {
        coroutineScope.launch {
            loadReserveAmenities(
                context,
                propertyUuid,
                reserveAmenity,
                user
            )
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                {
                    nav.navigate(HomePageDestination(propertyUuid))
                },
                "Amenity"
            ) {
                nav.navigate(ProfilePageDestination(propertyUuid))
            }
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedButton(
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = subdomainTheme.primary
                    ),
                    border = BorderStroke(
                        width = 1.dp,
                        color = subdomainTheme.primary
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        nav.navigate(ReserveAmenitiesPageDestination(propertyUuid))
                    }
                ) {
                    Text("Reserve Amenity")
                }

                if (isLoading) {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(3) {
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(4.dp),
                                shape = RoundedCornerShape(12.dp),
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    repeat(4) {
                                        Text(text = " ", modifier = Modifier.placeholder(
                                            visible = true,
                                            highlight = shimmerHighlight,
                                        ))
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    if(reserveAmenity.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(text = "No Amenities Found", color = Color.Gray)
                        }
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            items(reserveAmenity) { reservation ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                                ) {
                                    with(AmenityCardContent(subdomainTheme, reservation)) { Content() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Fills the list with the user's reservations (GET .../propertyAmenity/getReserve); errors are only logged.
internal suspend fun loadReserveAmenities(
    context: Context,
    propertyUuid: String,
    reserveAmenity: SnapshotStateList<ReserveResponse>,
    user: User?
) {
    // Exceptions from building the client or from the request both land in the catch below, which
    // leaves the list as it was.
    try {
        // Only a role_id equal to the string "7" sends the request as owner. Any other value, or a
        // null user, sends it as tenant; for example, role_id "3" gives "tenant".
        val type = if (user?.role_id == "7") "owner" else "tenant"
        // Both uuids are sent on every call, whichever type is chosen. A null user or a null field
        // is sent as an empty string.
        val response = RetrofitInstance.amenity(context)
            .getReserveAmenity(type, propertyUuid, user?.owner_uuid ?: "", user?.tenant_uuid ?: "")
        // The list is cleared only after the response arrives, so old entries stay visible until
        // they are replaced and survive a failed request. Clearing before addAll means a second
        // load replaces the contents instead of appending duplicates.
        reserveAmenity.clear()
        reserveAmenity.addAll(response)
    } catch (e: Exception) {
        // A null message is logged as an empty line under the "AmenityPage" tag. The caller
        // receives no signal of the failure beyond the unchanged list.
        Log.e("AmenityPage", e.message ?: "")
    }
}
