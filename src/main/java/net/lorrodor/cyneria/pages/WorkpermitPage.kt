/*
 * Lists a property's work permits for the signed-in user. WorkpermitPage fetches the permits and
 * the work subcategories into snapshot lists once authentication reports true. It then hands those
 * lists, together with its filter and loading states, to a mobile or tablet layout chosen by
 * window width. The mobile view filters permits by bill status on every recomposition and shows a
 * shimmer placeholder, an empty message or one WorkpermitComponent card per permit. Each card
 * finds its work type in the shared subcategory list by id, and a tap opens the permit's timeline
 * file. All state is created in WorkpermitPage, and the views write only filterPaid.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.util.Locale
import net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.WorkPermitResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Work permits of the signed-in owner (role_id "7") or tenant for this property, with the
 * paid/unpaid filter. The list and the work types load once the user is authenticated.
 */
@Destination
@Composable
fun WorkpermitPage(
    destinationsNavigator: DestinationsNavigator,
    windowSizeClass: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    // The same context feeds the theme lookup and both RetrofitInstance service builders in the
    // fetch below.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // collectAsState subscribes this page to both flows, so a change in the user or in the auth
    // flag recomposes it and can restart the fetch effect.
    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // Any role other than "7" counts as tenant, and that includes a null user, because the role is
    // then null and null != "7" is true. Keyed on user, so the flag is recomputed whenever the
    // user object changes.
    val isTenant = remember(user) { user?.role_id != "7" }

    // These lists and states are created once and owned here. The child views read them, so
    // clearing or filling them recomposes whatever shows them.
    val permits = remember { mutableStateListOf<WorkPermitResponse>() }
    val subcategories = remember { mutableStateListOf<Subcategory>() }
    // Null means no filter. The mobile view's buttons write null, "paid" or "unpaid" here.
    val filterPaid = remember { mutableStateOf<String?>(null) }
    // Starts true, so the shimmer shows before the first fetch. It also stays on while the effect
    // below returns early for a user who is not authenticated.
    val isLoading = remember { mutableStateOf(true) }
    // remember has no key here, so the highlight is built once from the theme of the first
    // composition.
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = 0.3f))
    }

    // As on the other list pages: nothing loads until authenticated, and a failure is only logged,
    // so the list keeps what it held.
    LaunchedEffect(isAuthed) {
        // Only an exact true proceeds. Because the effect is keyed on isAuthed, each change of
        // that value cancels a running fetch and starts this block again.
        if (isAuthed != true || user == null) return@LaunchedEffect
        isLoading.value = true
        try {
            // The role picks the query. A tenant sends "tenant" with only its tenant_uuid, an
            // owner sends "owner" with only its owner_uuid, and the unused id is passed as null.
            val response = RetrofitInstance.workpermit(context).getAllWorkPermits(
                if (isTenant) "tenant" else "owner",
                propertyUuid,
                if (isTenant) null else user?.owner_uuid,
                if (isTenant) user?.tenant_uuid else null
            )
            // The list is replaced only after the call returns, so a failed request leaves the
            // earlier permits in place. Permits are stored before the types are fetched, so a
            // failure in the second request still leaves the new permits shown.
            permits.clear()
            permits.addAll(response)
            // Subcategories are fetched again on every load. Cards resolve concern_subcategory_id
            // against this list and show N/A until it holds a match.
            val types = RetrofitInstance.subcategory(context).getSubCategory()
            subcategories.clear()
            subcategories.addAll(types)
        } catch (e: Exception) {
            // A cancelled coroutine throws a CancellationException, which is an Exception, so a
            // fetch cancelled by a change in isAuthed is also logged here.
            Log.e("workpermit_error", e.message ?: "")
        } finally {
            // This runs after success, failure or cancellation, so the shimmer is cleared whenever
            // a fetch ends.
            isLoading.value = false
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { destinationsNavigator.navigate(HomePageDestination(propertyUuid)) },
                title = "Work Permits",
                onProfile = { destinationsNavigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        if (!ResposiveController.isHorizontal(windowSizeClass)) {
            // A width that isHorizontal rejects gets the mobile view. Both layouts receive the
            // same lists and states, so switching width keeps the filter and the loaded data.
            WorkpermitPageMobileView(
                destinationsNavigator, innerPadding, propertyUuid, permits, shimmerHighlight,
                filterPaid, isLoading, theme, isTenant, subcategories
            )
        } else {
            // The tablet function is called with the shared state, and the value it returns is
            // then invoked with the scaffold's innerPadding.
            WorkPermitPageTabletViewContent(
                permits, destinationsNavigator, propertyUuid, theme, isTenant, filterPaid, isLoading,
                shimmerHighlight, subcategories
            )(innerPadding)
        }
    }
}

/**
 * One permit card: unit, status, work category and type, schedule and bill status. A tenant's
 * permit names the unit of its contract, an owner's that of its deed of sale. A tap calls onClick.
 */
@Composable
fun WorkpermitComponent(
    permit: WorkPermitResponse,
    isTenant: Boolean,
    onClick: () -> Unit,
    subcategories: SnapshotStateList<Subcategory>
) {
    // The card looks the theme up again from the context rather than receiving it from the page.
    val theme = SubdomainColors.getTheme(LocalContext.current)
    // Any null along the chain, such as a missing contract, deed or unit, leaves unit null, and
    // the card then shows "Unit N/A".
    val unit = if (isTenant) permit.contract?.unit?.unit else permit.deedofsale?.unit?.unit
    // This is a linear search for each card. For example, a permit with concern_subcategory_id 3
    // shows the subcategory whose id is 3, and with no matching id the type reads "N/A".
    val workType = subcategories.firstOrNull { it.id == permit.concern_subcategory_id }?.subcategory
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Unit ${unit ?: "N/A"}", color = Color.Black, fontWeight = FontWeight.Bold)
                // Only the first character is uppercased, so "pending" shows as "Pending", and an
                // empty status stays empty.
                Text(permit.status.replaceFirstChar { it.uppercase() }, color = theme.primary, fontWeight = FontWeight.Bold)
            }
            Text("${permit.work_category} - ${workType ?: "N/A"}", color = Color.Black)
            // Dates are shown exactly as the server sent them, with no formatting.
            Text("${permit.start_date} to ${permit.end_date}", color = Color.Gray)
            // A null bill status reads as unpaid, as in the filter.
            Text("Bill: ${permit.bill.status ?: "unpaid"}", color = Color.Gray)
        }
    }
}

/**
 * Lays out the create button, the paid/unpaid filter row, then a loading, empty or list body. The
 * filter and loading flags are MutableState, so the caller's state drives what is shown.
 */
@Composable
private fun WorkpermitPageMobileView(
    nav : DestinationsNavigator,
    innerPadding : PaddingValues,
    propertyUuid : String,
    permits : SnapshotStateList<WorkPermitResponse>,
    shimmerHighlight : PlaceholderHighlight,
    filterPaid : MutableState<String?>,
    isLoading: MutableState<Boolean>,
    theme : PropertyColors,
    isTenant : Boolean,
    subcategories: SnapshotStateList<Subcategory>
) {
    // Padding is applied in two passes: the scaffold's innerPadding first, then a further 16dp
    // inside the grey background.
    Column(
        modifier = Modifier.fillMaxSize().padding(innerPadding)
            .background(Color(0xFFF5F5F5)).padding(16.dp)
    ) {
        // Filters on each recomposition, because reading filterPaid.value here subscribes to it. A
        // null bill status counts as "unpaid", since null != "paid" is true. Any filter value
        // other than "paid" or "unpaid" shows every permit. Locale.ROOT keeps the case comparison
        // independent of the device locale. Inside let, the name permits refers to the filtered
        // list, not the parameter.
        permits.filter { permit ->
            when (filterPaid.value) {
                "paid" -> permit.bill.status?.lowercase(Locale.ROOT) == "paid"
                "unpaid" -> permit.bill.status?.lowercase(Locale.ROOT) != "paid"
                else -> true
            }
        }.let { permits ->
            Spacer(modifier = Modifier.height(6.dp))
            // The new permit is tied to this page's propertyUuid.
            OutlinedButton(
                onClick = {
                    nav.navigate(
                        CreateWorkpermitPageDestination(
                            propertyUuid = propertyUuid
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(1.dp, theme.primary),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                )
            ) {
                Text("Create New Work Permit")
            }
            Spacer(modifier = Modifier.height(10.dp))

            //Filter Buttons
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(theme.primary.copy(alpha = 0.2f), RoundedCornerShape(100.dp))
                    .padding(6.dp), horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // A null filter means "All". Setting filterPaid recomposes this view. The white
                // container marks whichever of the three values is current.
                Button(
                    onClick = { filterPaid.value = null },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (filterPaid.value == null) Color.White else Color.Transparent
                    )
                ) {
                    Text("All", color = Color.Black)
                }
                Button(
                    onClick = { filterPaid.value = "paid" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (filterPaid.value == "paid") Color.White else Color.Transparent
                    )
                ) {
                    Text("paid", color = Color.Black)
                }
                Button(
                    onClick = { filterPaid.value = "unpaid" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (filterPaid.value == "unpaid") Color.White else Color.Transparent
                    )
                ) {
                    Text("unpaid", color = Color.Black)
                }
            }
            Spacer(modifier = Modifier.height(10.dp))

            // Show loading or content
            // Loading wins over the empty and list states, so stale or empty data is never shown
            // while a fetch is running. Five fixed 180dp shimmer cards stand in for the list.
            if (isLoading.value) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Five fixed items are shown, whatever the number of permits still to load.
                    items(5) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(180.dp)
                                .padding(8.dp)
                                .placeholder(
                                    visible = true,
                                    color = Color.DarkGray,
                                    shape = RoundedCornerShape(12.dp),
                                    highlight = shimmerHighlight
                                )
                        )

                    }
                }
            } else if (permits.isEmpty()) {
                // Checked on the filtered list, so this message also shows when permits exist but
                // none match the chosen filter.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No Work Permits Found", color = Color.Gray)
                }
            } else {
                // This extra 10dp gap appears only above a non-empty list.
                Spacer(modifier = Modifier.height(10.dp))
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Each card opens the permit's timeline file in the file viewer; a permit
                    // without one opens nothing. Every card receives the same subcategories list.
                    items(permits) { permit ->
                        WorkpermitComponent(
                            permit = permit,
                            isTenant = isTenant,
                            onClick = {
                                permit.timeline?.let {
                                    // For example, a timeline of "timelines/plan.pdf" opens
                                    // BASE_DOMAIN + "/storage/timelines/plan.pdf" with the title
                                    // "plan.pdf". A path with no '/' is used whole as the title.
                                    nav.navigate(
                                        WorkPermitFileViewerPageDestination(
                                            RetrofitInstance.BASE_DOMAIN + "/storage/" + it,
                                            it.substringAfterLast('/')
                                        )
                                    )
                                }
                            },
                            subcategories = subcategories
                        )
                    }
                }
            }
        }
    }
}
