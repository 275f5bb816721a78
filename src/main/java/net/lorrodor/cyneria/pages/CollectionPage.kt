/*
 * Shows the payment collections recorded for one property as a list of gradient cards, fetched for
 * the signed-in user's role. CollectionPage reads the user and auth flags from AuthViewModel and
 * runs the request in a LaunchedEffect. It keeps the result and a loading flag in remembered
 * state, then passes both to a mobile or tablet list chosen by window width. While loading, each
 * list shows three ShimmerCollectionCard placeholders; afterwards it shows one CollectionCard per
 * item. A card's proof-of-payment button turns the stored path, or a JSON array of paths, into
 * absolute URLs and opens them in the media viewer.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.MediaViewerDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.CollectionResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import org.json.JSONArray

/**
 * Registered as a root navigation destination; propertyUuid arrives as a navigation argument and
 * is passed on to every destination this page opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@RootNavGraph
@Destination
@Composable
fun CollectionPage(
    authViewModel: AuthViewModel,
    windowSize : WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String
){
   val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val user by authViewModel.user.collectAsState()
    val isAuth by authViewModel.isAuthenticated.collectAsState()
    val isHorizontal = ResposiveController.isHorizontal(windowSize)
    val backgroundColor = Color(0xFFF5F5F5)
    // Maps the user's role_id to the role segment the collections request takes: "7" gives "owner"
    // and "8" gives "tenant". Any other id, or no user yet, gives null, and the fetch below is
    // skipped.
    val role =
        when (user?.role_id){
            "7" -> "owner"
            "8" -> "tenant"
            else -> null
        }


    // Starts empty and is replaced only by a successful response, so after a failed request the
    // list stays as it was (empty on first load).
    var collection by remember { mutableStateOf<List<CollectionResponse>>(emptyList()) }
    // Starts true so placeholders show before the first request. If the user is not authenticated
    // or has no mapped role, the effect never clears it and the shimmer cards remain.
    var loadingCollection by remember { mutableStateOf(true) }

    // Keyed on isAuth and propertyUuid: the request reruns when authentication changes or the page
    // is shown for another property, and is cancelled when the page leaves composition.
    LaunchedEffect(isAuth, propertyUuid) {
        if (isAuth == true && role != null) {
            loadingCollection = true
            try {
                val res = RetrofitInstance.collection(context).getCollections(role, propertyUuid)
                collection = res
                Log.d("Collection", collection.toString())
            } catch (e: Exception) {
                // Any failure, whether network or parsing, is only logged; the user then sees
                // whatever list was already held rather than an error.
                Log.e("Collections", "Error Fetching", e)
            } finally {
                // Runs after success and failure alike, so the placeholders always give way once a
                // started request ends.
                loadingCollection = false
            }
        }
    }

    // TopBar's back and profile actions both navigate to a destination (home or profile), carrying
    // the same propertyUuid.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = {
                    nav.navigate(HomePageDestination(propertyUuid = propertyUuid))
                },
                title = "Collection",
                onProfile = {
                    nav.navigate(ProfilePageDestination(propertyUuid = propertyUuid))
                }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding)
        ) {
            // isHorizontal comes from the window width class; both branches receive the same list
            // and loading flag.
            if (isHorizontal){
                CollectionPageTabletView(propertyUuid, nav, collection, loadingCollection)
            } else {
                CollectionPageMobileView(propertyUuid, nav, collection, loadingCollection)
            }
        }
    }
}

/**
 * Mobile layout: a padded lazy list that renders three placeholder rows while isLoading is true,
 * otherwise one CollectionCard per entry in collection.
 */
@Composable
fun CollectionPageMobileView(propertyUuid: String, nav: DestinationsNavigator, collection: List<CollectionResponse>, isLoading: Boolean) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(12.dp)
    ) {
        if (isLoading) {
            items(3) { ShimmerCollectionCard() }
        } else {
            items(collection) { item ->
                CollectionCard(item, nav)
            }
        }
    }
}

/**
 * Tablet layout, built the same way as the mobile list: three placeholders while loading, then one
 * card per item.
 */
@Composable
fun CollectionPageTabletView(propertyUuid: String, nav: DestinationsNavigator, collection: List<CollectionResponse>, isLoading: Boolean) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(12.dp)
    ) {
        if (isLoading) {
            items(3) { ShimmerCollectionCard() }
        } else {
            items(collection) { item ->
                CollectionCard(item, nav)
            }
        }
    }
}

/**
 * Renders one collection entry: unit, bill reference and last-update time, then amount, AR number,
 * an optional note and, when a proof of payment exists, a button that opens it.
 */
@Composable
fun CollectionCard(item: CollectionResponse, nav: DestinationsNavigator){
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    Card(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Box (
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(listOf(theme.background, theme.secondary))
                )
                .padding(8.dp),
            contentAlignment = Alignment.TopStart
        ){
            Column(
                modifier = Modifier
                    .padding(12.dp)
            ) {
                Row (verticalAlignment = Alignment.CenterVertically) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Column {
                        Text(item.unit.unit.toString(), color = Color.Black, fontWeight = FontWeight.SemiBold)
                        Text("Bill Ref: ${item.bill_reference_no.toString()}", color = Color.Black)
                        // The update time is formatted by DateTimeUtils, not by the
                        // formatReadableDateTime function in this file.
                        Text(DateTimeUtils.formatReadableDateTime(item.updated_at), color = Color.Gray, fontSize = 12.sp)
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Divider(thickness = 1.dp, color = Color.LightGray.copy(alpha = 0.3f))
                Spacer(modifier = Modifier.height(6.dp))
                // Zero-pads the AR number to eight digits, so 1234 becomes "00001234". If ar_no
                // cannot be formatted with %d, the exception is caught and its plain text form is
                // shown instead.
                val padded = try {
                    "%08d".format(item.ar_no)
                } catch (e: Exception) {
                    item.ar_no.toString()
                }
                Text("Amount Paid: ${item.collection}", color = Color.Black)
                Text("AR Number: $padded", color = Color.Black)
                Spacer(modifier = Modifier.height(6.dp))
                // The note line appears only when the note is non-null and holds something other
                // than whitespace.
                item.note?.takeIf { it.isNotBlank() }?.let {
                    Text("Note: $it", color = Color.Black)
                }
                Spacer(modifier = Modifier.height(6.dp))
                // The button is left out when proof_of_payment is null or the empty string; the
                // check also lets the click handler use it as non-null.
                if (!item.proof_of_payment.isNullOrEmpty()) {
                    Button(
                        onClick = {
                        val raw = item.proof_of_payment.replace("\\/", "/").trim()
                        fun buildUrl(path: String): String {
                            // buildUrl keeps http and https links as they are. Anything else gets
                            // its leading slashes dropped and is prefixed with the storage path on
                            // BASE_DOMAIN, so "/uploads/a.jpg" and "uploads/a.jpg" both become
                            // BASE_DOMAIN + "/storage/uploads/a.jpg".
                            return if (path.startsWith("http://") || path.startsWith("https://")) {
                                path
                            } else {
                            "${RetrofitInstance.BASE_DOMAIN}/storage/${path.trimStart('/')}"
                            }
                        }
                        try {
                            // By this point raw has had escaped "\/" sequences turned into "/" and
                            // been trimmed. It is first tried as a JSON array of paths. A plain
                            // path makes the constructor throw, and the catch below swallows that
                            // so the single-path fallback runs.
                            val arr = org.json.JSONArray(raw)
                            val urls = mutableListOf<String>()
                            for (i in 0 until arr.length()) {
                                val u = arr.optString(i).trim()
                                // Blank entries are dropped, and each remaining one is resolved
                                // through buildUrl.
                                if (u.isNotEmpty()) urls.add(buildUrl(u))
                            }
                            if (urls.isNotEmpty()) {
                                // Several URLs travel to the viewer as one string: the resolved
                                // list re-encoded as a JSON array, in the same url argument that
                                // otherwise carries a single address.
                                val json = org.json.JSONArray(urls).toString()
                                nav.navigate(
                                    MediaViewerDestination(
                                        title = "Proof of Payment",
                                        url = json,
                                    ))
                                // Leaves the click handler so the single-URL navigation below does
                                // not also run. An array with no usable entries skips this and
                                // falls through to that navigation with raw as the path.
                                return@Button
                            }
                        } catch (e: Exception) {
                            // Not a JSON array: fall back to treating raw as a single path
                        }
                        val url = buildUrl(raw)
                        Log.d("MEDIA URLS", url)
                        nav.navigate(MediaViewerDestination(
                            title = "Proof of Payment",
                            url = url,
                        ))
                    },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary,
                            contentColor = Color.White
                        )
                    ) {
                        Text("View Proof of Payment")
                    }
                }
            }
        }
    }
}

/**
 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and rewrites it as "MMM dd, yyyy hh:mm a". Both formats
 * are pinned to the Asia/Manila zone, so the hour is not shifted: a time of 14:07:00 comes out as
 * 02:07 PM. Month names and AM/PM text follow the device locale.
 */
fun formatReadableDateTime(dateTime: String): String {
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        inputFormat.timeZone = TimeZone.getTimeZone("Asia/Manila")
        val outputFormat = SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault())
        outputFormat.timeZone = TimeZone.getTimeZone("Asia/Manila")
        // A parse failure, or a null result rejected by the !! check, lands in the catch, and the
        // original string is returned unchanged.
        val date = inputFormat.parse(dateTime)!!
        outputFormat.format(date)
    } catch (e: Exception) {
        dateTime
    }
}

/**
 * Placeholder card shown while collections load: a square block and several bars, all painted with
 * one moving gradient.
 */
@Composable
fun ShimmerCollectionCard() {
    val transition = rememberInfiniteTransition()
    // The offset sweeps linearly from -200 to 800 every 900 ms, then jumps back to -200, because
    // RepeatMode.Restart does not reverse.
    val shimmerTranslate = transition.animateFloat(
        initialValue = -200f,
        targetValue = 800f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    // The gradient runs diagonally from (t-300, t-300) to (t, t), where t is the current offset.
    // At t = 0 the faint middle band sits around (-150, -150), and it crosses the card as t grows.
    // Reading shimmerTranslate.value during composition makes the card recompose on every
    // animation frame.
    val shimmerBrush = Brush.linearGradient(
        colors = listOf(
            Color.LightGray.copy(alpha = 0.6f),
            Color.LightGray.copy(alpha = 0.2f),
            Color.LightGray.copy(alpha = 0.6f)
        ),
        start = Offset(shimmerTranslate.value - 300f, shimmerTranslate.value - 300f),
        end = Offset(shimmerTranslate.value, shimmerTranslate.value)
    )

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 100.dp),
        colors = CardDefaults.cardColors(containerColor =  Color.Transparent)
    ) {
        // The outer box and every placeholder bar use the same brush, so they all shimmer in step.
        Box (
            modifier = Modifier
                .fillMaxWidth()
                .background(shimmerBrush)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.padding(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Square block beside the title bar; the bars below are fixed at 12 dp high,
                    // with the widths given on each.
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .background(
                                brush = shimmerBrush,
                                shape = RoundedCornerShape(6.dp)
                            )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .height(18.dp)
                            .width(160.dp)
                            .background(
                                brush = shimmerBrush,
                                shape = RoundedCornerShape(6.dp)
                            )
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .height(12.dp)
                        .background(brush = shimmerBrush, shape = RoundedCornerShape(6.dp))
                )
                Spacer(modifier = Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .height(12.dp)
                        .width(200.dp)
                        .background(brush = shimmerBrush, shape = RoundedCornerShape(6.dp))
                )
                Spacer(modifier = Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .height(12.dp)
                        .width(120.dp)
                        .background(brush = shimmerBrush, shape = RoundedCornerShape(6.dp))
                )
            }
        }
    }
}
