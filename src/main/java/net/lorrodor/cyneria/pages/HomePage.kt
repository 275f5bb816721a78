/*
 * Builds the property home screen: a background image, a rotating card of recent bulletins and a
 * five-column grid of feature buttons, framed by a top bar and a bottom bar that shows an
 * unseen-notification count. HomePage picks a phone or a tablet layout from the window width
 * class. Both layouts hold the same remembered state and run the same four effects: a notification
 * count and a data load (features, property name, bulletins) that start only once the user is
 * authenticated, a timer that rotates the bulletin index, and a per-property lookup of the
 * background image URL. Network results are written into Compose state, so each assignment in an
 * effect recomposes the matching part of the screen. getFeatureConfig turns each feature name from
 * the server into an icon resource and a navigation callback for its grid cell.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.delay
import net.cyneria.cyneria.destinations.destinations.AmenityPageDestination
import net.cyneria.cyneria.destinations.destinations.BillsPageDestination
import net.cyneria.cyneria.destinations.destinations.BulletinPageDestination
import net.cyneria.cyneria.destinations.destinations.ConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.DashboardPageDestination
import net.cyneria.cyneria.destinations.destinations.GatePassPageDestination
import net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.PropertyPageDestination
import net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.UnderConstructionPageDestination
import net.cyneria.cyneria.destinations.destinations.UnitsPageDestination
import net.cyneria.cyneria.destinations.destinations.VehiclePageDestination
import net.cyneria.cyneria.destinations.destinations.ViolationPageDestination
import net.cyneria.cyneria.destinations.destinations.VisitorPageDestination
import net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.BottomNavigationBar
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.Bulletin
import net.lorrodor.cyneria.dataclasses.Feature
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Holds no state of its own and passes the same navigator, view model and property uuid to one of
 * two layouts. The two branches are different composables, so switching between them, for example
 * on a width class change, drops the remembered state of one and starts the other's effects from
 * scratch.
 */
@Composable
fun HomePage(navigator: DestinationsNavigator, windowSize: WindowWidthSizeClass,propertyUuid: String, authViewModel: AuthViewModel){
    // When ResposiveController.isHorizontal reports true for this width class, the tablet layout
    // is used. Otherwise the phone layout is used.
    val isTablet = ResposiveController.isHorizontal(windowSize)
    if (!isTablet) {
        HomePageMobileView(navigator,authViewModel,propertyUuid)

    } else {
        HomePageTabletView(navigator,authViewModel,propertyUuid)

    }

}

/**
 * Phone layout. All state lives in remember blocks local to this call, so the caches, the feature
 * list and the bulletins are lost when the view leaves composition. Control runs like this: the
 * auth and user flows change, the keyed effects call the Retrofit services, results land in state,
 * and the Scaffold content recomposes from that state.
 */
@Composable
fun HomePageMobileView(navigator: DestinationsNavigator,authViewModel: AuthViewModel,propertyUuid: String) {
    val context = LocalContext.current
    // Theme resolved from the context. Only its primary color is used here, for the shimmer
    // highlight and the card title text.
    val theme = SubdomainColors.getTheme(context)
    val backgroundColor =  Color(color = 0xFFF5F5F5)
    // Feature lists keyed by "<propertyUuid>/<role>". This is a plain map, not Compose state, so
    // writing to it never triggers a recomposition.
    val featureCache = remember { mutableMapOf<String, List<Feature>>() }
    // Property names keyed by property uuid, also a plain map. It is read when propertyName is
    // created and on the error path, and it is filled by getOrPut in the data effect.
    val propertyCache = remember { mutableMapOf<String, String>() }
    // Snapshot state list behind the feature grid. The reference never changes; clear and addAll
    // in the data effect are what recompose the grid.
    var menuItemsMain = remember { mutableStateListOf<Feature>() }
    // Both view-model flows are collected as Compose state. A change of login status or user
    // therefore recomposes this view and, through the plain copies below, restarts the keyed
    // effects.
    val isAthuedState by authViewModel.isAuthenticated.collectAsState()
    val userState by authViewModel.user.collectAsState()

    // Title shown in the TopBar. On first composition propertyCache has only just been created and
    // is empty, so this starts as an empty string.
    var propertyName = remember { mutableStateOf(propertyCache[propertyUuid] ?: "") }
    // The whole list is replaced, never mutated in place, because the rotation effect is keyed on
    // the list reference and only restarts when that reference changes.
    var bulletins = remember { mutableStateOf(emptyList<Bulletin>()) }
    // Position in bulletins.value of the bulletin shown in the card. The rotation effect moves it,
    // and each successful load resets it to 0.
    val currentIndex = remember { mutableStateOf(0) }
    // Starts true whenever propertyName starts empty, which on first composition is always so,
    // given the empty cache above. After that it is set true at the start of each data load and
    // false in that load's finally block.
    val isLoading = remember { mutableStateOf(propertyName.value.isEmpty()) }

    // Built once per composition entry, so theme.primary is read only at that moment. The shimmer
    // sweep lasts 1000 ms and starts again from the beginning on each cycle.
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f),
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Restart
            )
        )
    }
    // Number of unseen notifications shown on the bottom bar.
    val unseenCount = remember { mutableStateOf(0) }
    // Plain copies of the delegated states, used as LaunchedEffect keys. When either the user or
    // the auth flag changes, both the notification effect and the data effect are cancelled and
    // launched again with the new values.
    val user = userState
    val isAuthed = isAthuedState
    // Counts unseen notifications using is_seen_flag
    LaunchedEffect(user, isAuthed) {
        // Only a true auth value starts the request. Otherwise the effect ends at once and
        // unseenCount keeps its previous value, which is 0 on first entry.
        if (isAuthed == true) {
            try {
                // Role id 7 is an owner; everyone else is treated as a tenant
                val role = if(user?.role_id == "7") "owner" else "tenant"
                val notificationService = RetrofitInstance.notification(context)
                // Notifications for this role and property. An empty list sets the count to 0.
                // Example: three notifications with is_seen_flag values 0, 1 and 0 give an
                // unseenCount of 2.
                val notification = notificationService.getNotification(role, propertyUuid)
                if (notification.isNotEmpty()) {
                    // Count unseen notifications (those with is_seen_flag == 0)
                    unseenCount.value = notification.count { it.is_seen_flag == 0 }
                } else {
                    unseenCount.value = 0
                }
            } catch (e: Exception) {
                // Failures are only logged. unseenCount is not reset, so the bottom bar keeps
                // showing the last count that loaded.
                Log.e("NOTIF_ERROR", e.localizedMessage ?: "")
            }
        }
    }

    // Simple auto-scroll for bulletins
    LaunchedEffect(bulletins.value) {
        // With an empty list the effect returns at once and currentIndex stays where it is. The
        // card then shows the fallback instead of reading from the list.
        if(bulletins.value.isNotEmpty()) {
            // The loop has no exit of its own. It stops only when the effect is cancelled, which
            // happens when bulletins.value is replaced by a new list or the view leaves
            // composition. A new list then starts a fresh three-second cycle.
            while (true) {
                delay(3000)
                // Wraps around the size of the current list. Example with three bulletins: 0, 1,
                // 2, then back to 0, one step every 3000 ms.
                currentIndex.value = (currentIndex.value + 1) % bulletins.value.size
            }
        }
    }

    // Single fetch of all data
    LaunchedEffect(user, isAuthed) {
        // Same gate as the notification effect. Nothing is fetched until authentication is true,
        // and isLoading keeps its initial value until then.
        if (isAuthed == true) {
            // Set before any request, so the grid cells show placeholders for the whole load,
            // including a run started by a change of user.
            isLoading.value = true
            try {
                // The inner try handles request failures. The outer finally clears isLoading
                // whether the inner block finished, recovered in its catch, or was cancelled.
                try {
                    // Same role rule as the notification effect. It is computed again here because
                    // each effect runs on its own.
                    val role = if(user?.role_id == "7") "owner" else "tenant"
                    Log.d("Alden", "Alden was here")
                    // Features are cached by property and role. Once a list is stored for this
                    // property and role, a later run with the same role reuses it without a network
                    // call. The cache lives only while this view stays in composition.
                    val response = featureCache.getOrPut("$propertyUuid/$role") {
                        // If getFeatures throws, getOrPut stores nothing for this key, so the next
                        // run tries the request again.
                        val featuresService = RetrofitInstance.features(context)

                        featuresService.getFeatures(role,propertyUuid)
                    }

                    // Debug log of the whole feature list through its toString.
                    Log.d("Bramley",response.toString())
                    // The property info is requested on every run, even when a name for this uuid
                    // is already cached.
                    val propertyService = RetrofitInstance.property(context)
                    val propertyInfo = propertyService.getPropertyInfo(propertyUuid)
                    // getOrPut keeps a name already stored for this uuid over the one just
                    // fetched. Only the first successful fetch per uuid fills the cache while it
                    // lives.
                    propertyName.value = propertyCache.getOrPut(propertyUuid) { propertyInfo.property }
                    val bulletinService = RetrofitInstance.bulletin(context)
                    // Bulletins are requested last. If this request throws, the catch below clears
                    // the grid and the bulletins even though the features and the name were
                    // already obtained.
                    val bulletinResponse = bulletinService.getbulletin(propertyUuid)
                    // The grid and the bulletins are changed only after all three requests have
                    // succeeded. A failure part way through leaves them to the catch block instead
                    // of half updated.
                    menuItemsMain.clear()
                    menuItemsMain.addAll(response)
                    bulletins.value = bulletinResponse
                    // Reset together with the new list, so the card starts at the first bulletin
                    // of the new data. The rotation effect, now keyed on the new list, counts on
                    // from there.
                    currentIndex.value = 0
                } catch (e: Exception) {
                    // Reached on any exception from the three requests. Cancelling this coroutine,
                    // as happens when user or isAuthed changes during a load, raises a
                    // CancellationException, which is also an Exception and so lands here as well.
                    Log.e("FETCH_ERROR", "Failed to fetch data: ${e.message}")
                    // Falls back to a cached name when one exists. Example: the features request
                    // succeeds and getOrPut stores its result, then the property request throws.
                    // The grid is cleared here, but the next run with the same role reuses the
                    // stored features without asking the server.
                    propertyName.value = propertyCache[propertyUuid] ?: "Property info unavailable"
                    menuItemsMain.clear()
                    bulletins.value = emptyList()
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the placeholders do not stay
                // up after a load ends.
                isLoading.value = false
            }
        }
    }
    // Read through SubdomainPrefs on every recomposition and lowercased. It is null when no
    // subdomain is stored, and it is used only to choose the local background drawable.
    val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
    // URL of the remote background image, or null to draw the bundled drawable instead.
    val bgUrl = remember { mutableStateOf<String?>(null) }
    // Keyed on propertyUuid only, so it runs even before authentication and runs again only when
    // the property changes. It makes its own property info request, separate from the data effect.
    LaunchedEffect(propertyUuid) {
        try {
            val propertyService = RetrofitInstance.property(context)
            val propertyInfo = propertyService.getPropertyInfo(propertyUuid)
            val bg = propertyInfo.mobile_background_image
            // Builds "<BASE_DOMAIN>/storage/<path>". Example: a mobile_background_image of
            // "bg/home.jpg" gives BASE_DOMAIN followed by "/storage/bg/home.jpg". A null or empty
            // value gives null, which selects the local drawable.
            bgUrl.value = if (!bg.isNullOrEmpty()) "${RetrofitInstance.BASE_DOMAIN}/storage/$bg" else null
        } catch (e: Exception) {
            // On failure the URL is cleared, so a remote image shown earlier is replaced by the
            // local drawable.
            Log.e("BG_CACHE", "Error fetching property background: ${e.message}")
            bgUrl.value = null
        }
    }
    // TopBar's back action navigates to PropertyPageDestination, and its profile action passes the
    // current property uuid. The bottom bar reads unseenCount.value, so every count update
    // recomposes it. The Scaffold hands paddingValues to the content, and only the inner Column
    // below applies them.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = { navigator.navigate(PropertyPageDestination) },
                title = propertyName.value,
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        bottomBar = {
            BottomNavigationBar(navigator,"Home",propertyUuid,unseenCount.value)
        },
        containerColor = backgroundColor,
        content = { paddingValues ->
            val subdomainBackground = if (subdomain == "smarthaus") R.drawable.homepage_background
            else R.drawable.homepage_background

            Box(modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0xFFF7F8F5))
            ) {
                // A non-null bgUrl loads the remote image through Coil with a crossfade. Otherwise
                // the drawable chosen above is drawn, and both subdomain branches there resolve to
                // the same drawable. FillBounds stretches the image to the screen without keeping
                // its aspect ratio.
                Image(
                    painter = if (bgUrl.value != null) rememberAsyncImagePainter(
                        model = ImageRequest.Builder(LocalContext.current).data(bgUrl.value!!).crossfade(true).build()
                    ) else painterResource(id = subdomainBackground),
                    contentDescription = "Property Background",
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier.fillMaxSize()
                )

                // Overlay drawn over the background. Above y = 600 px it is a flat 20% black, and
                // from there it deepens toward 75% black at the bottom, so the white headings and
                // labels lower down sit on a darker backdrop.
                Box(
                    Modifier.fillMaxSize().background(

                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.2f),
                                Color.Black.copy(alpha = 0.75f)
                            ),
                            startY = 600f,
                        )
                    )
                )

                // Applies the Scaffold insets, so the bulletin section and the grid stay clear of
                // the top and bottom bars while the background above fills the whole screen.
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .fillMaxSize(),

                    ) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {


                        // The bottom arrangement pushes the bulletin section and the grid down to
                        // the lower edge and leaves the upper area to the background image. These
                        // are the phone padding values: 40 dp at the sides and 20 dp top and
                        // bottom.
                        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 40.dp, vertical = 20.dp),
                                verticalArrangement = Arrangement.Bottom
                            ) {
                            Row (modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom,){
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
                                    verticalArrangement = Arrangement.Bottom
                                ) {
                                    // 🟦 RECENT POST SECTION
                                    Text("Recent Posts", color = Color.White,
                                        fontSize = 25.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily(Font(R.font.poppins))
                                    )

                                    // Fixed gap between the "Recent Posts" heading and the card.
                                    Spacer(modifier = Modifier.height(17.dp))

                                    // Fixed 110 dp height, 8 dp of which is bottom padding, so a
                                    // long bulletin never makes the section taller.
                                    Card(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(110.dp)
                                            .padding(bottom = 8.dp),
                                        shape = RoundedCornerShape(10.dp),
                                        colors = CardDefaults.cardColors(containerColor = Color.White)
                                    ) {
                                        // Branches on the list, not on isLoading. During a reload
                                        // the previous bulletins stay visible until the new list
                                        // arrives or the error path empties it.
                                        if (bulletins.value.isNotEmpty()) {
                                            // currentIndex stays below the list size because of
                                            // the modulo in the rotation effect and the reset to 0
                                            // that comes with each new list.
                                            val bulletin = bulletins.value[currentIndex.value]
                                            Row(modifier = Modifier.padding(horizontal = 10.dp)) {
                                                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
                                                    // Null fields fall back: a missing title shows
                                                    // "Announcement", and a missing date or description
                                                    // shows an empty line.
                                                    Text(bulletin.title ?: "Announcement", color = theme.primary, fontFamily = FontFamily(Font(R.font.poppins)))
                                                    Spacer(modifier = Modifier.height(4.dp))
                                                    // The timestamp is shown exactly as the server sent
                                                    // it. No date parsing or formatting happens here.
                                                    Text(bulletin.created_at ?: "", color = Color.Gray, fontFamily = FontFamily(Font(R.font.poppins)))
                                                    // At most two lines, ending in an ellipsis when the
                                                    // text is longer, which keeps the description inside
                                                    // the fixed-height card.
                                                    Text(
                                                        text = bulletin.description ?: "",
                                                        maxLines = 2,
                                                        overflow = TextOverflow.Ellipsis,
                                                        color = Color.DarkGray,
                                                        fontFamily = FontFamily(Font(R.font.poppins))
                                                    )
                                                }
                                            }
                                        } else {
                                            // Shown when the list is empty, whether no bulletins
                                            // exist, authentication has not happened yet, or the
                                            // load failed.
                                            Card(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(110.dp)
                                                    .padding(bottom = 8.dp),
                                                shape = RoundedCornerShape(12.dp),
                                                colors = CardDefaults.cardColors(
                                                    containerColor = Color.Transparent
                                                ),
                                                elevation = CardDefaults.cardElevation(4.dp)
                                            ) {
                                                Box(
                                                    modifier = Modifier
                                                        .fillMaxSize()
                                                        .background(Color(0xFFF7F8F5))
                                                ) {
                                                    Column(
                                                        modifier = Modifier.fillMaxSize(),
                                                        verticalArrangement = Arrangement.Center
                                                    ) {

                                                        // Fixed placeholder texts. None of them come from
                                                        // the server.
                                                        Text(
                                                            "No Auto Created Post",
                                                            color = theme.primary,
                                                            fontFamily = FontFamily(Font(R.font.poppins)),
                                                            modifier = Modifier.padding(horizontal = 10.dp)
                                                        )
                                                        Spacer(modifier = Modifier.height(4.dp))
                                                        Text(
                                                            "No Auto Created Post",
                                                            color = Color.Black,
                                                            fontFamily = FontFamily(Font(R.font.poppins)),
                                                            modifier = Modifier.padding(horizontal = 10.dp)
                                                        )
                                                        Text(
                                                            "No description available",
                                                            maxLines = 2,
                                                            overflow = TextOverflow.Ellipsis,
                                                            color = Color.DarkGray,
                                                            fontFamily = FontFamily(Font(R.font.poppins)),
                                                            modifier = Modifier.padding(horizontal = 10.dp)
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Second block of the bottom-arranged column: the feature grid sits
                            // right below the bulletin card.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                            ) {

                                Column(modifier = Modifier.fillMaxWidth()) {
                                    // Icon and label sizes shared by every cell in the grid.
                                    val iconSize = 26.dp
                                    val textSize = 15.sp

                                    // Five fixed columns share the width left after the 10 dp
                                    // start padding and four 28 dp gaps. There is no content
                                    // padding, and rows are 15 dp apart.
                                    LazyVerticalGrid(
                                        columns = GridCells.Fixed(5),
                                        modifier = Modifier.padding(start = 10.dp),
                                        contentPadding = PaddingValues(0.dp),
                                        verticalArrangement = Arrangement.spacedBy(15.dp),
                                        horizontalArrangement = Arrangement.spacedBy(28.dp)
                                    ) {
                                        // One cell per feature the server returned, in the
                                        // server's order. Names that getFeatureConfig does not
                                        // know still get a cell, with the generic icon and a click
                                        // that does nothing.
                                        items(menuItemsMain) { feature ->



                                                if (isLoading.value) {
                                                    // Show shimmer while loading
                                                    Box(
                                                        modifier = Modifier
                                                            .height(30.dp)
                                                            .placeholder(
                                                                visible = true,
                                                                highlight = shimmerHighlight,
                                                                color = Color.LightGray.copy(alpha = 0.3f),
                                                                shape = RoundedCornerShape(8.dp)
                                                            )
                                                    )
                                                } else {

                                                    // A loaded cell: the gradient circle with its icon,
                                                    // and the label centered under it.
                                                    Column(
                                                        horizontalAlignment = Alignment.CenterHorizontally
                                                    ) {

                                                        // 48 dp circular button. getFeatureConfig runs
                                                        // during composition, and the second element of its
                                                        // pair, the navigation lambda, becomes the click
                                                        // handler. The owner uuid passed as user matters
                                                        // only to the service request and concern entries.
                                                        Box(
                                                            modifier = Modifier
                                                                .size(48.dp) // Adjust size as needed
                                                                .background(
                                                                    brush = Brush.linearGradient(
                                                                        colors = listOf(
                                                                            Color(0xFFC1861C), // Dark orange/brown
                                                                            Color(0xFFFFCE78)  // Light orange/yellow
                                                                        ),
                                                                        start = Offset(0f, 0f),
                                                                        end = Offset(1000f, 1000f)
                                                                    ),
                                                                    shape = CircleShape // Makes it a circle
                                                                ).clickable(
                                                                onClick = getFeatureConfig(
                                                                    featureName = feature.feature,
                                                                    navigator,
                                                                    propertyUuid,
                                                                    user = userState?.owner_uuid
                                                                ).second
                                                            ),


                                                            contentAlignment = Alignment.Center



                                                        ) {
                                                            // The same getFeatureConfig call is made again here.
                                                            // The first element of the pair is a drawable id,
                                                            // which painterResource loads and the white tint
                                                            // recolors over the gradient.
                                                            Icon(
                                                                painter = painterResource(id = getFeatureConfig(
                                                                    featureName = feature.feature,
                                                                    navigator,
                                                                    propertyUuid,
                                                                    user = userState?.owner_uuid
                                                                ).first),
                                                                contentDescription = feature.feature,
                                                                modifier = Modifier.size(iconSize),
                                                                tint = Color.White
                                                            )

                                                        }
                                                        // Fixed 8 dp gap between the circle and the label.
                                                        Spacer(modifier = Modifier.height(8.dp))
                                                        // The label is the feature name exactly as the
                                                        // server sent it. getFeatureConfig matches that name
                                                        // without regard to case, but the label keeps its
                                                        // original case.
                                                        Text(text = feature.feature,
                                                            fontSize = textSize,
                                                            fontFamily = FontFamily(Font(R.font.poppins)),
                                                            fontWeight = FontWeight.Bold,
                                                            color =  Color.White,textAlign = TextAlign.Center)

                                                    }



                                                }
                                            }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    )
}

/**
 * Tablet layout. Its state, caches and four effects match the phone view one for one, so a change
 * to loading, caching or notification logic has to be made in both. The differences are layout
 * numbers: wider padding, a gradient that starts lower with a transparent top, and tighter grid
 * spacing.
 */
@Composable
fun HomePageTabletView(navigator: DestinationsNavigator,authViewModel: AuthViewModel,propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val backgroundColor =  Color(color = 0xFFF5F5F5)
    // A cache of its own, separate from the phone view's. Switching layouts starts with an empty
    // map.
    val featureCache = remember { mutableMapOf<String, List<Feature>>() }
    val propertyCache = remember { mutableMapOf<String, String>() }
    var menuItemsMain = remember { mutableStateListOf<Feature>() }
    val isAthuedState by authViewModel.isAuthenticated.collectAsState()
    val userState by authViewModel.user.collectAsState()

    var propertyName = remember { mutableStateOf(propertyCache[propertyUuid] ?: "") }
    var bulletins = remember { mutableStateOf(emptyList<Bulletin>()) }
    val currentIndex = remember { mutableStateOf(0) }
    // As on the phone, this starts true because the name cache was just created empty.
    val isLoading = remember { mutableStateOf(propertyName.value.isEmpty()) }

    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f),
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Restart
            )
        )
    }
    // Number of unseen notifications shown on the bottom bar.
    val unseenCount = remember { mutableStateOf(0) }
    // Same keys as the phone view: a change of user or auth flag launches both authenticated
    // effects again.
    val user = userState
    val isAuthed = isAthuedState
    // Counts unseen notifications using is_seen_flag
    LaunchedEffect(user, isAuthed) {
        // Notifications are counted only while authenticated. A failure leaves the last count in
        // place.
        if (isAuthed == true) {
            try {
                // Role id 7 is an owner; everyone else is treated as a tenant
                val role = if(user?.role_id == "7") "owner" else "tenant"
                val notificationService = RetrofitInstance.notification(context)
                val notification = notificationService.getNotification(role, propertyUuid)
                if (notification.isNotEmpty()) {
                    // Count unseen notifications (those with is_seen_flag == 0)
                    unseenCount.value = notification.count { it.is_seen_flag == 0 }
                } else {
                    unseenCount.value = 0
                }
            } catch (e: Exception) {
                Log.e("NOTIF_ERROR", e.localizedMessage ?: "")
            }
        }
    }

    // Simple auto-scroll for bulletins
    LaunchedEffect(bulletins.value) {
        // An empty list ends the effect at once. A new list reference cancels the running loop and
        // starts the timer over.
        if(bulletins.value.isNotEmpty()) {
            while (true) {
                delay(3000)
                // Same wrap-around as the phone view: with two bulletins the index alternates 0,
                // 1, 0, 1, one step every 3000 ms.
                currentIndex.value = (currentIndex.value + 1) % bulletins.value.size
            }
        }
    }

    // Single fetch of all data
    LaunchedEffect(user, isAuthed) {
        if (isAuthed == true) {
            // Placeholders go up for the whole load.
            isLoading.value = true
            try {
                // Inner try for request failures, outer finally for isLoading, as in the phone
                // view.
                try {
                    val role = if(user?.role_id == "7") "owner" else "tenant"
                    Log.d("Alden", "Alden was here")
                    // Same rule as the phone view: cached by property and role, for as long as
                    // this view stays in composition.
                    val response = featureCache.getOrPut("$propertyUuid/$role") {
                        val featuresService = RetrofitInstance.features(context)

                        featuresService.getFeatures(role,propertyUuid)
                    }

                    // Debug log of the whole feature list through its toString.
                    Log.d("Bramley",response.toString())
                    val propertyService = RetrofitInstance.property(context)
                    val propertyInfo = propertyService.getPropertyInfo(propertyUuid)
                    // A name already cached for this uuid is kept over the freshly fetched one.
                    propertyName.value = propertyCache.getOrPut(propertyUuid) { propertyInfo.property }
                    val bulletinService = RetrofitInstance.bulletin(context)
                    val bulletinResponse = bulletinService.getbulletin(propertyUuid)
                    // The grid is replaced only after all three requests have succeeded.
                    menuItemsMain.clear()
                    menuItemsMain.addAll(response)
                    bulletins.value = bulletinResponse
                    currentIndex.value = 0
                } catch (e: Exception) {
                    // Also reached when the effect is cancelled part way through, because a
                    // CancellationException is an Exception.
                    Log.e("FETCH_ERROR", "Failed to fetch data: ${e.message}")
                    // Same fallback order as the phone view: the cached name, otherwise the fixed
                    // unavailable text.
                    propertyName.value = propertyCache[propertyUuid] ?: "Property info unavailable"
                    menuItemsMain.clear()
                    bulletins.value = emptyList()
                }
            } finally {
                // Clears the placeholders on every way out of the load.
                isLoading.value = false
            }
        }
    }
    // Read on every recomposition. It only chooses the local fallback drawable.
    val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
    val bgUrl = remember { mutableStateOf<String?>(null) }
    // Not gated by authentication. It runs again only for a new propertyUuid.
    LaunchedEffect(propertyUuid) {
        try {
            val propertyService = RetrofitInstance.property(context)
            val propertyInfo = propertyService.getPropertyInfo(propertyUuid)
            val bg = propertyInfo.mobile_background_image
            // Same URL form as the phone view, with BASE_DOMAIN, then "/storage/", then the stored
            // path. A null or empty path keeps the local drawable.
            bgUrl.value = if (!bg.isNullOrEmpty()) "${RetrofitInstance.BASE_DOMAIN}/storage/$bg" else null
        } catch (e: Exception) {
            Log.e("BG_CACHE", "Error fetching property background: ${e.message}")
            bgUrl.value = null
        }
    }
    // Same bars and callbacks as the phone view. The count on the bottom bar comes from this
    // view's own notification effect.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = { navigator.navigate(PropertyPageDestination) },
                title = propertyName.value,
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        bottomBar = {
            BottomNavigationBar(navigator,"Home",propertyUuid,unseenCount.value)
        },
        containerColor = backgroundColor,
        content = { paddingValues ->
            val subdomainBackground = if (subdomain == "smarthaus") R.drawable.homepage_background
            else R.drawable.homepage_background

            Box(modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0xFFF7F8F5))
            ) {
                // Remote image through Coil when a URL is known, otherwise the bundled drawable,
                // stretched with FillBounds.
                Image(
                    painter = if (bgUrl.value != null) rememberAsyncImagePainter(
                        model = ImageRequest.Builder(LocalContext.current).data(bgUrl.value!!).crossfade(true).build()
                    ) else painterResource(id = subdomainBackground),
                    contentDescription = "Property Background",
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier.fillMaxSize()
                )

                // Unlike the phone overlay, the top stays fully transparent down to y = 1100 px
                // and only below that deepens toward 75% black, so more of the image is left
                // untouched.
                Box(
                    Modifier.fillMaxSize().background(

                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.75f)
                            ),
                            startY = 1100f,
                        )
                    )
                )

                // Applies the Scaffold insets so the content stays clear of both bars.
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .fillMaxSize(),

                    ) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {


                        // Tablet padding is 120 dp at the sides and 80 dp top and bottom, against
                        // 40 and 20 on the phone.
                        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 120.dp, vertical = 80.dp),
                            verticalArrangement = Arrangement.Bottom
                        ) {
                            Row (modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom,){
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
                                verticalArrangement = Arrangement.Bottom
                            ) {
                                // 🟦 RECENT POST SECTION

                                    Text("Recent Posts", color = Color.White,
                                        fontSize = 25.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily(Font(R.font.poppins))


                                    )


                                Spacer(modifier = Modifier.height(17.dp))
                                // Same fixed 110 dp card as on the phone.
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(110.dp)
                                        .padding(bottom = 8.dp),
                                    shape = RoundedCornerShape(10.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = Color.White
                                    )
                                ) {
                                    // Chooses the card content from the list itself, so bulletins
                                    // from an earlier load stay visible during a reload.
                                    if (bulletins.value.isNotEmpty()) {
                                        // Kept in range by the modulo rotation and the reset to 0
                                        // with each new list.
                                        val bulletin = bulletins.value[currentIndex.value]
                                        Row(
                                            modifier = Modifier
                                                .padding(horizontal = 10.dp)
                                        ) {
                                            Column(modifier = Modifier.fillMaxSize(),
                                                verticalArrangement = Arrangement.Center) {
                                                // A missing title falls back to "Announcement".
                                                Text(
                                                    bulletin.title ?: "Announcement",
                                                    color = theme.primary,
                                                    fontFamily = FontFamily(Font(R.font.poppins))

                                                )
                                                Spacer(modifier = Modifier.height(4.dp))
                                                Text(
                                                    bulletin.created_at ?: "",
                                                    color = Color.Gray,
                                                    fontFamily = FontFamily(Font(R.font.poppins))
                                                )
                                                // Cut to two lines with an ellipsis so the text fits
                                                // the fixed card height.
                                                Text(
                                                    text = bulletin.description ?: "",
                                                    maxLines = 2,
                                                    overflow = TextOverflow.Ellipsis,

                                                    color = Color.DarkGray,
                                                    fontFamily = FontFamily(Font(R.font.poppins))
                                                )

                                            }
                                        }
                                    } else {
                                        // Fallback for an empty list, including before
                                        // authentication and after a failed load.
                                        Card(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(110.dp)
                                                .padding(bottom = 8.dp),
                                            shape = RoundedCornerShape(12.dp),
                                            colors = CardDefaults.cardColors(
                                                containerColor = Color.Transparent
                                            ),
                                            elevation = CardDefaults.cardElevation(4.dp)
                                        ) {
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .background(Color(0xFFF7F8F5))
                                            ) {
                                                Column(modifier = Modifier.fillMaxSize(),
                                                    verticalArrangement = Arrangement.Center) {


                                                    Text(
                                                        "No Auto Created Post",
                                                        color = theme.primary,
                                                        fontFamily = FontFamily(Font(R.font.poppins)),
                                                        modifier = Modifier.padding(horizontal = 10.dp)
                                                    )
                                                    Spacer(modifier = Modifier.height(4.dp))
                                                    Text(
                                                        "No Auto Created Post",
                                                        color = Color.Black,
                                                        fontFamily = FontFamily(Font(R.font.poppins)),
                                                        modifier = Modifier.padding(horizontal = 10.dp)
                                                    )
                                                    Text(
                                                        "No description available",
                                                        maxLines = 2,
                                                        overflow = TextOverflow.Ellipsis,
                                                        color = Color.DarkGray,
                                                        fontFamily = FontFamily(Font(R.font.poppins)),
                                                        modifier = Modifier.padding(horizontal = 10.dp)
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                            // The grid row sits directly below the bulletin card in the
                            // bottom-arranged column.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                            ) {
                            // 🟧 FEATURES GRID SECTION (Scrollable)
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                            ) {
                                val iconSize = 26.dp
                                val textSize = 15.sp




                                // Same five fixed columns as the phone, with 16 dp gaps across and
                                // 10 dp down instead of 28 and 15.
                                LazyVerticalGrid(
                                    columns = GridCells.Fixed(5),
                                    modifier = Modifier.padding(start = 10.dp),
                                    contentPadding = PaddingValues(0.dp),
                                    verticalArrangement = Arrangement.spacedBy(10.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                                ) {
                                    // One cell per server feature in server order. Unknown names
                                    // still render, with a click that does nothing.
                                    items(menuItemsMain) { feature ->



                                        if (isLoading.value) {
                                            // Show shimmer while loading
                                            Box(
                                                modifier = Modifier
                                                    .height(30.dp)
                                                    .placeholder(
                                                        visible = true,
                                                        highlight = shimmerHighlight,
                                                        color = Color.LightGray.copy(alpha = 0.3f),
                                                        shape = RoundedCornerShape(8.dp)
                                                    )
                                            )
                                        } else {
                                            // A loaded cell: the circle button, then the centered
                                            // label.
                                            Column(horizontalAlignment = Alignment.CenterHorizontally) {

                                                // The click handler is the second element of
                                                // getFeatureConfig's pair, built during composition.
                                                // The owner uuid is used only by the service request
                                                // and concern entries.
                                                Box(
                                                    modifier = Modifier
                                                        .size(48.dp) // Adjust size as needed
                                                        .background(
                                                            brush = Brush.linearGradient(
                                                                colors = listOf(
                                                                    Color(0xFFC1861C), // Dark orange/brown
                                                                    Color(0xFFFFCE78)  // Light orange/yellow
                                                                ),
                                                                start = Offset(0f, 0f),
                                                                end = Offset(1000f, 1000f)
                                                            ),
                                                            shape = CircleShape // Makes it a circle
                                                        ).clickable(
                                                        onClick = getFeatureConfig(
                                                            featureName = feature.feature,
                                                            navigator,
                                                            propertyUuid,
                                                            user = userState?.owner_uuid
                                                        ).second
                                                    ),


                                                    contentAlignment = Alignment.Center



                                                ) {
                                                    // A second getFeatureConfig call supplies the
                                                    // drawable id, which is tinted white over the
                                                    // gradient.
                                                    Icon(
                                                        painter = painterResource(id = getFeatureConfig(
                                                            featureName = feature.feature,
                                                            navigator,
                                                            propertyUuid,
                                                            user = userState?.owner_uuid
                                                        ).first),
                                                        contentDescription = feature.feature,
                                                        modifier = Modifier.size(iconSize),
                                                        tint = Color.White
                                                    )

                                                }
                                                    Spacer(modifier = Modifier.height(8.dp))
                                                    // The server's feature name is shown unchanged as
                                                    // the label.
                                                    Text(text = feature.feature,
                                                        fontSize = textSize,
                                                        fontFamily = FontFamily(Font(R.font.poppins)),
                                                        fontWeight = FontWeight.Bold,
                                                        color =  Color.White,textAlign = TextAlign.Center)

                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }

                }}
            }
        }
    )
}

/**
 * Maps a feature name to a pair of drawable id and click action. Matching is on the lowercased
 * name, so "Pet" and "pet" reach the same branch. It is a composable only because it reads
 * LocalContext.current, so it has to be called during composition, as the grid cells do; the
 * returned lambda can run later, on click. Names with no branch get the generic icon and a click
 * that does nothing.
 */
@Composable
fun getFeatureConfig(
    featureName: String,
    navigator: DestinationsNavigator,
    propertyUuid: String,
    user: String?
): Pair<Int, () -> Unit> {
    // Context for SubdomainPrefs. Most branches read the subdomain again on every call, so each
    // grid cell triggers a fresh lookup for each of its two calls.
    val context = LocalContext.current
    return when (featureName.lowercase()) {
        "collection" -> R.drawable.unselected_menu_icon to {
            // "collection", "election" and "booking" all lead to UnderConstructionPageDestination
            // with the generic icon, and none of them uses propertyUuid.
            navigator.navigate(UnderConstructionPageDestination)
        }

        "payment_request" -> {
            // The subdomain is read on each call. A null subdomain takes the else branch. Only
            // "cyneria" gets a dedicated icon, and "smarthaus" and all others share the generic one.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_payment_request
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                navigator.navigate(PaymentRequestPageDestination(propertyUuid))
            }
        }

        "violation" -> {
            // Like payment_request, only one subdomain gets a dedicated icon. All others, null
            // included, get the generic one.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_violation
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                navigator.navigate(ViolationPageDestination(propertyUuid))
            }
        }

        "reservation" -> {
            // "reservation" shares its dedicated icon with "vehicle" and opens the same amenity
            // destination as "amenity" below.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_vehicle
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                navigator.navigate(AmenityPageDestination(propertyUuid))
            }
        }

        "gate_pass" -> {
            // The dedicated icon here is the gate drawable. All other subdomains get the generic
            // one.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.gate
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Opens the gate pass page for this property only. The user argument is not used.
                navigator.navigate(GatePassPageDestination(propertyUuid))
            }
        }

        "bulletin" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_bulletin
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Opens the full bulletin page for this property, separate from the rotating card
                // on the home screen.
                navigator.navigate(BulletinPageDestination(propertyUuid))
            }
        }

        "dashboard" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            // Dashboard is the one entry where non-"cyneria" subdomains get the property selection
            // icon instead of the generic one.
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_building
                "smarthaus" -> R.drawable.property_selection
                else -> R.drawable.property_selection
            }
            icon to {
                // The dashboard receives only the property uuid.
                navigator.navigate(DashboardPageDestination(propertyUuid))
            }
        }

        "amenity" -> {
            // Same destination as "reservation". Only the dedicated icon differs.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_amenity
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                navigator.navigate(AmenityPageDestination(propertyUuid))
            }
        }

        "work_permit" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_work_permit
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                navigator.navigate(WorkpermitPageDestination(propertyUuid))
            }
        }

        "election" -> R.drawable.unselected_menu_icon to {
            // Same under-construction target as "collection" and "booking".
            navigator.navigate(UnderConstructionPageDestination)
        }

        "pet" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_pet
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Opens the pet page with the property uuid only.
                navigator.navigate(PetPageDestination(propertyUuid))
            }
        }

        "bill" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_bills
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Opens the bills page with the property uuid only.
                navigator.navigate(BillsPageDestination(propertyUuid))
            }
        }

        "unit" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_unit
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // The units page receives only the property uuid.
                navigator.navigate(
                    UnitsPageDestination(
                        propertyUuid
                    )
                )
            }
        }

        "booking" -> R.drawable.unselected_menu_icon to {
            // Same under-construction target as "collection" and "election".
            navigator.navigate(UnderConstructionPageDestination)
        }

        "service_request" -> {
            // This branch and "concern" are the only ones that read the user parameter. Every
            // other destination takes at most the property uuid.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_service_request
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // The user's owner uuid is passed on, and an empty string stands in when there is
                // none.
                navigator.navigate(
                    ServiceRequestPageDestination(
                        propertyUuid,
                        user ?: ""
                    )
                )
            }
        }

        "vehicle" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_vehicle
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Shares its dedicated icon with "reservation" but opens the vehicle page.
                navigator.navigate(VehiclePageDestination(propertyUuid))
            }
        }

        "visitor" -> {
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.cyneria_visitors
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Opens the visitor page with the property uuid only.
                navigator.navigate(VisitorPageDestination(propertyUuid))
            }
        }

        "concern" -> {
            // The subdomain is read again here, as in most branches, so a change to the stored
            // subdomain shows on the next recomposition.
            val subdomain = SubdomainPrefs.getSubdomain(context)
            val icon = when (subdomain?.lowercase()) {
                "cyneria" -> R.drawable.concerns
                "smarthaus" -> R.drawable.unselected_menu_icon
                else -> R.drawable.unselected_menu_icon
            }
            icon to {
                // Like service requests, this needs the owner uuid as well as the property, and an
                // empty string replaces a missing one.
                navigator.navigate(
                    ConcernPageDestination(
                        propertyUuid,
                        user ?: ""
                    )
                )
            }
        }

        else -> R.drawable.unselected_menu_icon to {} // fallback
    }
}
