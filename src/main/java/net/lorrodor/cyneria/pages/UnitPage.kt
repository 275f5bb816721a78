/*
 * Shows the units of one property as a two-column grid of cards and picks a mobile or tablet
 * layout from the window width class. Each view keeps its own remembered state list of units. It
 * fills that list from the units endpoint once authentication reports true, sending "owner" or
 * "tenant" depending on the user's role id. Each grid cell is produced by calling a per-view item
 * builder with the grid scope and the cell index. UnitsCard draws a single unit, with an image
 * chosen by the stored subdomain and a status text and colour derived from status_id.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.util.Locale
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Navigation entry point. When ResposiveController.isHorizontal(windowSize) returns false it
 * renders the mobile view; otherwise it renders the tablet view, passing the same navigator, view
 * model and property UUID to either one.
 */
@Destination
@Composable
fun UnitsPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    if (!ResposiveController.isHorizontal(windowSize)) {
        UnitPageMobileView(nav, authViewModel,propertyUuid)
    } else {
        UnitPageTabletView(nav, authViewModel,propertyUuid)
    }
}

@Composable
fun UnitPageMobileView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    val context = LocalContext.current
    // remember keeps the list across recompositions, and being a snapshot state list, clearing or
    // adding to it recomposes the grid. It starts empty, so the grid shows no cells until a fetch
    // succeeds.
    val units = remember { mutableStateListOf<net.lorrodor.cyneria.dataclasses.Unit>() }

    // The State object itself is kept, not just its value, so the item builder receives it and can
    // read the current user later; the delegated user is only read here to choose the role.
    val userState = authViewModel.user.collectAsState()
    val user by userState
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val backgroundColor = Color(0xFFF5F5F5)

    val client = SubdomainPrefs.getSubdomain(context)?.lowercase(Locale.ROOT)

    // Keyed on isAuthed, so the effect restarts each time that value changes and is cancelled when
    // the composable leaves composition. The comparison with true means both false and null skip
    // the request.
    LaunchedEffect(isAuthed) {
        if (isAuthed == true) {
            try {
                // Only role_id "7" maps to "owner"; any other id, or a null user, sends "tenant".
                // For example, role_id "3" requests the units as "tenant".
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.units(context).getUnits(role, propertyUuid)
                // Clearing before addAll replaces the contents instead of appending. If isAuthed
                // goes false and back to true, the second fetch therefore does not duplicate
                // cards.
                units.clear()
                units.addAll(response)
                Log.d("units", units.toString())
            } catch (e: Exception) {
                Log.e("units_error", e.message ?: "Unknown error")
            }
        }
    }
    // The back action pops the navigation stack. The profile action opens ProfilePageDestination
    // with the same propertyUuid, so the profile screen is tied to this property.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = { nav.popBackStack() },
                title = "Unit",
                onProfile = {
                    nav.navigate(ProfilePageDestination(propertyUuid))
                }
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The grid uses exactly two columns at every width, with 16dp gaps in both
                // directions, and it fills the padded column.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The cell count follows units.size, so the grid grows and shrinks with the
                    // state list. The builder returns a function that is invoked with the grid's
                    // item scope and the index.
                    items(units.size) { index ->
                        UnitPageMobileViewUnitItem(units, nav, userState, propertyUuid)(this, index)
                    }
                }
            }
        }
    }
}

/**
 * The tablet view fetches and lays out units exactly like the mobile view; only the per-cell
 * builder differs, so changes to fetching or layout need to be made in both views.
 */
@Composable
fun UnitPageTabletView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    val context = LocalContext.current
    val units = remember { mutableStateListOf<net.lorrodor.cyneria.dataclasses.Unit>() }

    val userState = authViewModel.user.collectAsState()
    val user by userState
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val backgroundColor = Color(0xFFF5F5F5)

    val client = SubdomainPrefs.getSubdomain(context)?.lowercase(Locale.ROOT)

    // Same fetch rule as the mobile view: it runs only when isAuthed is true and replaces the list
    // with the response.
    LaunchedEffect(isAuthed) {
        if (isAuthed == true) {
            try {
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.units(context).getUnits(role, propertyUuid)
                units.clear()
                units.addAll(response)
                Log.d("units", units.toString())
            } catch (e: Exception) {
                Log.e("units_error", e.message ?: "Unknown error")
            }
        }
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = { nav.popBackStack() },
                title = "Unit",
                onProfile = {
                    nav.navigate(ProfilePageDestination(propertyUuid))
                }
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each cell is built by the tablet-specific item builder, which receives the
                    // whole list, the navigator, the user state and the property UUID along with
                    // the index.
                    items(units.size) { index ->
                        UnitPageTabletViewUnitItem(units, nav, userState, propertyUuid)(this, index)
                    }
                }
            }
        }
    }
}


/**
 * Maps a status id to display text. A null id, or any id not listed (for example 5 or 11), returns
 * an empty string. toInt keeps only the low 32 bits of the Long, so 2L gives "Occupied".
 */
fun getStatusLabel(statusId: Long?): String {
    return when (statusId?.toInt()) {
        1 -> "Vacant"
        2 -> "Occupied"
        3 -> "Dirty"
        4 -> "Under Maintenance"
        6 -> "Pending"
        7 -> "Cura"
        8 -> "Unenrolled"
        9 -> "Transient"
        10 -> "RTO"
        else -> ""
    }
}

@Composable
fun UnitsCard(unit: net.lorrodor.cyneria.dataclasses.Unit, onClick: () -> Unit) {
    val context = LocalContext.current
    val statusLabel = getStatusLabel(unit.status_id)
    // This line calls toInt on status_id directly, with no null-safe call. Only ids 1 to 4 get
    // their own colour; ids 6 to 10 have a label but fall to gray, so status 7 shows "Cura" in
    // gray.
    val statusColor = when (unit.status_id.toInt()) {
        1 -> Color(0xFF4CAF50)  // Vacant - Green
        2 -> Color(0xFFF44336)  // Occupied - Red
        3 -> Color(0xFFFFA000)  // Dirty - Orange
        4 -> Color(0xFF2196F3)  // Under Maintenance - Blue
        else -> Color.Gray      // Default fallback color
    }

    Column(
        modifier = Modifier
            .width(160.dp)
            .padding(5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The click handler is on the fixed 220dp card rather than the outer 160dp column, so the
        // 5dp padding around the card does not respond to taps.
        Card(
            modifier = Modifier
                .height(220.dp)
                .fillMaxWidth()
                .clickable { onClick() },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Lowercasing with Locale.ROOT keeps the match independent of the device language,
                // so "CYNERIA" still matches. Only "cyneria" gets the door image; every other
                // subdomain, or none, uses property_selection.
                val painter = when (SubdomainPrefs.getSubdomain(context)?.lowercase(Locale.ROOT)) {
                    "cyneria" -> painterResource(R.drawable.cyneria_door)
                    "smarthaus" -> painterResource(R.drawable.property_selection)
                    else -> painterResource(R.drawable.property_selection)
                }

                // The image is fitted inside a 100dp box, which keeps its aspect ratio whichever
                // drawable the subdomain selected.
                Image(
                    painter = painter,
                    contentDescription = "Unit Image",
                    modifier = Modifier
                        .size(100.dp)
                        .background(Color.Transparent),
                    contentScale = ContentScale.Fit
                )

                Spacer(Modifier.height(10.dp))

                // Shows the unit's own name field in bold as the card's main line.
                Text(
                    text = unit.unit,
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(4.dp))

                // The status text is drawn in the colour chosen above. For an unmapped id the text
                // is empty, but the Text and the 4dp spacer above it are still laid out.
                Text(
                    text = statusLabel,
                    color = statusColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
