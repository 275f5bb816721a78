/*
 * Shows the gate passes for one property, picking a narrow or a wide layout from the window width
 * class. Both layouts read the user and auth flows from AuthViewModel, derive a "tenant" or
 * "owner" role string, and fetch the passes into a snapshot list once the user is authenticated,
 * with a loading flag that is cleared when the request ends. The wide layout shows a spinner until
 * that flag clears and then lists one GatePassCard per pass. The narrow layout passes the same
 * list and flag to GatePassPageMobileViewContent. Each card shows a summary row with a status
 * badge and expands on tap to show the full details, and the top bar's back and profile actions
 * carry propertyUuid to their destinations.
 */
package net.lorrodor.cyneria.pages

import android.os.Build
import android.util.Log
import android.widget.Toast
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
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
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.util.Locale
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.GatePassResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Entry destination that forwards to one of two layouts: when ResposiveController.isHorizontal
 * reports false for the width class, the mobile view is used, and otherwise the tablet view. Both
 * get the same navigator, view model and property id, so neither layout depends on which one was
 * picked. The API level O requirement is declared here, at the entry point.
 */
@RequiresApi(Build.VERSION_CODES.O)
@RootNavGraph(start = false)
@Destination
@Composable
fun GatePassPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    if(!isHorizontal){
        GatePassPageMobileView(nav, authViewModel, propertyUuid)
    }else{
        GatePassPageTabletView(nav, authViewModel, propertyUuid)
    }
}

/**
 * Narrow-screen layout. Its loading and fetch steps match GatePassPageTabletView line for line, so
 * a change to how passes are fetched or how roles are chosen has to be made in both functions.
 */
@Composable
fun GatePassPageMobileView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String){
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    // Opaque light grey used as the Scaffold container colour behind the content.
    val backgroundColor = Color(color = 0xFFF5F5F5)
    // A snapshot state list, so clearing it or adding to it from the effect below recomposes
    // whatever reads it, with no new list object needed.
    val gatepasses = remember { mutableStateListOf<GatePassResponse>() }
    // Starts as true, so the first frame shows the loading state instead of an empty list before
    // any request has been made.
    val isLoading = remember { mutableStateOf(true) }

    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // Role id "7" is an owner; every other role is treated as a tenant.
    val isTenant = remember(user) { user?.role_id != "7" }
    val role = if (isTenant) "tenant" else "owner"

    // Keyed on isAuthed alone: the fetch restarts only when that value changes, not when user or
    // propertyUuid changes, and it reads role as it stands when the effect launches.
    LaunchedEffect(isAuthed) {
        // Skips the request unless auth is exactly true and a user is present. In that case
        // isLoading keeps its initial true value.
        if (isAuthed != true || user == null) return@LaunchedEffect
        isLoading.value = true
        try {
            // Sends the derived role string ("tenant" or "owner") and the property id. For
            // example, a user with role_id "7" requests the passes as "owner".
            val response = RetrofitInstance.gatepass(context).getGatePasses(
                role,
                propertyUuid,
            )

            // The list is cleared before the results are added, so a rerun replaces the passes
            // instead of appending duplicates. If the request throws, these lines are skipped and
            // the previous contents stay in place.
            gatepasses.clear()
            gatepasses.addAll(response)
        } catch (e: Exception) {
            // An exception with no message is logged as an empty string.
            Log.e("gatepass_error", e.message ?: "")
            Toast.makeText(context, "Failed to load gate passes", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success and on failure alike, so the spinner always gives way to the list,
            // even when that list is empty.
            isLoading.value = false
        }
    }

    // The back action goes to the home page and the profile action to the profile page, both for
    // the same propertyUuid. The content slot calls GatePassPageMobileViewContent, which returns a
    // function, and invokes that function with the Scaffold padding.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Gate Passes",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) },
            )
        },
        containerColor = backgroundColor,
        content = { paddingValues ->
            GatePassPageMobileViewContent(nav, propertyUuid, theme, gatepasses, isLoading)(paddingValues)
        }
    )
    }
/**
 * Wide-screen layout. It repeats the mobile view's state and fetch logic and draws the list itself
 * inside the Scaffold.
 */
@Composable
fun GatePassPageTabletView(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String){
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    val backgroundColor = Color(color = 0xFFF5F5F5)
    val gatepasses = remember { mutableStateListOf<GatePassResponse>() }
    val isLoading = remember { mutableStateOf(true) }

    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // Role id "7" is an owner; every other role is treated as a tenant.
    val isTenant = remember(user) { user?.role_id != "7" }
    val role = if (isTenant) "tenant" else "owner"

    LaunchedEffect(isAuthed) {
        // Same guard as the mobile view: no request until isAuthed is true and user is non-null.
        if (isAuthed != true || user == null) return@LaunchedEffect
        isLoading.value = true
        try {
            val response = RetrofitInstance.gatepass(context).getGatePasses(
                role,
                propertyUuid,
            )

            // Replaces the list contents on each successful fetch and leaves them untouched on
            // failure.
            gatepasses.clear()
            gatepasses.addAll(response)
        } catch (e: Exception) {
            Log.e("gatepass_error", e.message ?: "")
            Toast.makeText(context, "Failed to load gate passes", Toast.LENGTH_SHORT).show()
        } finally {
            isLoading.value = false
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Gate Passes",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid))  },
            )
        },
        containerColor = backgroundColor,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // isLoading is read through .value inside the content lambda, so only this part
                // recomposes when the flag flips.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = theme.primary
                    )
                } else {
                    // The cards are spaced 12dp apart vertically. The only other inset is the
                    // Scaffold padding applied to the enclosing Box.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // No key is given, so each card's remembered state, such as whether it is
                        // expanded, follows its position in the list and not the pass it shows.
                        items(gatepasses) { pass ->
                            GatePassCard(pass)
                        }
                    }
                }
            }
        }
    )
}
/**
 * Renders one pass. The summary row shows the unit, the purpose and the status, plus an urgency
 * badge when is_urgent is 1. Tapping the card toggles a local expand flag that reveals the
 * description, the filing date, the people involved, items, validity and the disapproval remarks.
 */
@Composable
fun GatePassCard(
    pass: GatePassResponse
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    var expand by remember { mutableStateOf(false) }

    // The status is lowercased with Locale.ROOT, so matching does not depend on the device
    // language. For example, "APPROVED" becomes "approved" and matches the branch below.
    val status = pass.status?.lowercase(Locale.ROOT)

    // A null status counts as pending. "rejected" is shown as "Declined". Any other value keeps
    // its own text with the first character uppercased, so "on_hold" becomes "On_hold".
    val statusLabel = when (status) {
        "pending", null -> "Pending"
        "approved" -> "Approved"
        "rejected" -> "Declined"
        else -> pass.status.orEmpty().replaceFirstChar { ch -> ch.uppercase() }
    }

    // The colour follows the same cases as the label: accent for pending or null, primary for
    // approved, secondary for rejected, and grey for any other status.
    val statusColor = when (status) {
        "pending", null -> theme.accent
        "approved" -> theme.primary
        "rejected" -> theme.secondary
        else -> Color.Gray
    }

    // The badge background is the status colour at 15% opacity, so it always matches the label
    // text colour.
    val statusBg = statusColor.copy(alpha = 0.15f)

    // The gradient is drawn by the background modifier with the same 12dp rounded shape as the
    // card, and the card's container colour is transparent so that the gradient shows through.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White,
                        theme.primary.copy(alpha = 0.2f)
                    )
                ),
                shape = RoundedCornerShape(12.dp)
            )
            .clickable {
                // The expand flag is local to this card, so each card opens and closes on its own.
                expand = !expand
            },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        // A 2dp strip across the top edge, tinted with the primary colour at 20% opacity.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(theme.primary.copy(alpha = 0.2f))
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text(
                        "Unit", color = Color.Black,
                    )
                    // Falls back to "N/A" when the unit's unit field is null.
                    Text(
                        pass.unit.unit ?: "N/A", color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Purpose", color = Color.Black,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        pass.purpose.toString(), color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Status", color = Color.Black
                    )
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                            .clip(RoundedCornerShape(20))
                            .background(statusBg)
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = statusLabel,
                                color = statusColor,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))

                        // The urgent badge appears only when is_urgent equals exactly 1. Any other
                        // value shows no badge.
                        if (pass.is_urgent == 1) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20))
                                    .background(Color.Red.copy(alpha = 0.12f))
                                    .padding(horizontal = 12.dp, vertical = 6.dp)
                            ) {
                                Text(
                                    text = "Urgent",
                                    color = Color.Red.copy(alpha = 0.5f),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
                }
            }


            // Everything below here is built only while the card is expanded, so collapsed cards
            // compose just the summary row.
            if(expand){
                Spacer(modifier = Modifier.height(10.dp))
                Divider(
                    thickness = 1.dp,
                    color = Color.LightGray.copy(alpha = 0.3f)
                )
                Spacer(modifier = Modifier.height(10.dp))
                Column {
                    Text(
                        "Description",
                        color = Color.Black,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        pass.description.toString(),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column {
                    Text(
                        "Filing Date",
                        color = Color.Black,
                        fontWeight = FontWeight.Normal
                    )
                    // The filing date is formatted by DateTimeUtils from created_at, unlike the
                    // valid-until value further down, which is shown as received.
                    Text(
                        DateTimeUtils.formatReadableDateTime(pass.created_at),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column {
                        Text(
                            "Requested By", color = Color.Black,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            pass.requester?.name ?: "N/A", color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            "Authorized Personnel", color = Color.Black,
                            fontWeight = FontWeight.Normal
                        )
                        // Only the first authorized person's name is shown. A null or empty list
                        // shows "N/A".
                        Text(
                            pass.authorized_personnel
                                ?.firstOrNull()?.name
                                ?: "N/A", color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Divider(
                    thickness = 1.dp,
                    color = Color.LightGray.copy(alpha = 0.3f)
                )
                Spacer(modifier = Modifier.height(8.dp))

                // The plate number is shown only when there are no remarks. When remarks are
                // present, the disapproval block at the end is shown instead, because both checks
                // test the same condition with opposite results.
                if (pass.remarks.isNullOrBlank()) {
                    Column {
                        Text("Plate Number", color = Color.Black, fontSize = 13.sp)
                        Text(
                            pass.plate_number,
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The items header and its lines are skipped when the pass has no particulars.
                // Each line shows the inventory name, quantity and remarks. For example, inventory
                // "Chair", quantity 2 and null remarks give "- Chair | Qty: 2 | Remarks: -".
                if (pass.gate_pass_particular.isNotEmpty()) {
                    Text(
                        "Gate Pass Items:",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                    )
                    pass.gate_pass_particular.forEach { item ->
                        Text(
                            "- ${item.inventory?.inventory ?: "N/A"} | Qty: ${item.quantity} | Remarks: ${item.remarks ?: "-"}",
                            color = Color.Black
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))
                // valid_until_at is inserted as is, with "N/A" when it is null.
                Text(
                    "Valid Until: ${pass.valid_until_at ?: "N/A"}",
                    color = Color.Black,
                    fontWeight = FontWeight.Normal,
                )

                if (!pass.remarks.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Divider(
                        thickness = 1.dp,
                        color = Color.LightGray.copy(alpha = 0.3f)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Column {
                        Text(
                            "Reason for Disapproval:",
                            color = Color.Black,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The surrounding isNullOrBlank check has already established that remarks
                        // is non-null and non-blank, so the !! here does not throw.
                        Text(pass.remarks!!, color = Color.Black)
                    }
                }
            }
        }
    }
}
