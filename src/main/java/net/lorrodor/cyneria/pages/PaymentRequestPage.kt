/*
 * Shows the payment requests for one property and picks a tablet or a mobile layout from the
 * window width class. Each layout collects the sign-in state and the user from the AuthViewModel.
 * Each one also keeps its own remembered list and fills it inside a LaunchedEffect by calling the
 * payment request service with the property uuid and an owner or tenant type. The list then
 * renders as a column of ElevatedCards, each drawn by paymentRequestColumnBox. A top bar carries
 * the same propertyUuid onward to the home or profile destination.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CancellationException
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.PaymentRequest
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

@Composable
fun PaymentRequestPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    propertyUuid: String,
    nav: DestinationsNavigator
) {

    // When the width class changes to the other layout, the old layout leaves composition and
    // loses its list, and the new one starts empty and fetches again.
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    // The when covers true and false, so it is exhaustive for a non-null Boolean, and both
    // branches yield Unit.
    return when (isHorizontal) {
        true -> PaymentRequestPageTabletView(authViewModel, propertyUuid, nav)
        false -> PaymentRequestPageMobileView(authViewModel, propertyUuid, nav)
    }

}

@Composable
fun PaymentRequestPageMobileView(
    authViewModel: AuthViewModel,
    propertyUuid: String,
    nav: DestinationsNavigator,
) {
    val context = LocalContext.current

    // Reading through `by` means the effect below sees the latest user value at the moment it
    // runs, not a copy taken at first composition.
    val isAuhted by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()
    // Because remember keeps the list across recompositions, the fetch result survives them, but
    // not leaving composition.
    val paymentRequest = remember { mutableStateListOf<PaymentRequest>() }

    val backgroundColor = Color(0xFFF5F5F5)
    // The theme is read on every recomposition and handed unchanged to each card.
    val theme = SubdomainColors.getTheme(context)

    // The fetch runs on first composition, even while signed out, and again when authentication
    // flips into or out of true or the user's role arrives or changes.
    LaunchedEffect(isAuhted == true, user?.role_id) {
        // Any exception from the service call or from building the service lands in the catch
        // below.
        try {
            // role_id "7" requests as owner; any other value, or a null user, requests as tenant.
            val userType = when (user?.role_id) {
                "7" -> "owner"
                else -> "tenant"
            }


            // The service is looked up inside the effect, so each restart of the effect obtains it
            // again from the context.
            val paymentRequestService = RetrofitInstance.paymentRequest(context)
            // The response is passed straight to addAll, so it must be a collection of
            // PaymentRequest; an empty response leaves the list empty and shows the empty-state
            // text.
            val paymentRequestsResponse = paymentRequestService.getPaymentRequest(
                type = userType,
                prop_uuid = propertyUuid
            )

            // Clear existing list
            paymentRequest.clear()

            // Add new items from the response
            paymentRequest.addAll(paymentRequestsResponse)

            // This logs the whole list through its toString, so every request object is written to
            // the debug log on each successful fetch.
            Log.d("Payment Request", paymentRequest.toString())
        } catch (e: Exception) {
            // Failures leave the list as it is; leaving the page or a new fetch cancels quietly.
            if (e !is CancellationException) Toast.makeText(context, "Failed to fetch payment requests", Toast.LENGTH_SHORT).show()
        }
    }

    // Both top bar actions pass propertyUuid, so the home and profile pages stay on the same
    // property this list was loaded for.
    androidx.compose.material3.Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    nav.navigate(HomePageDestination(propertyUuid))
                },
                title = "Payment Requests",
                onProfile = {
                    nav.navigate(
                        ProfilePageDestination(
                            propertyUuid
                        )
                    )
                }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->

        // --- scrollable content with padding (left-aligned) ---
        val scrollState = rememberScrollState()
        // innerPadding goes on before verticalScroll so content starts below the top bar. The
        // 16.dp padding after it scrolls along with the cards.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Cards
            if (paymentRequest.isEmpty()) {
                // This branch shows before the first fetch returns, after an empty response, and
                // after a failure that struck before anything was loaded.
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No Payment Requests Found",
                        color = Color.Gray
                    )
                }
            } else {
                // Cards keep the order in which the service returned the requests.
                paymentRequest.forEach { requestInfo ->
                    ElevatedCard(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.elevatedCardColors(
                            containerColor = Color.Transparent
                        ),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 2.dp
                        )
                    ) {
                        // The card container is transparent, so the visible card surface comes
                        // from whatever paymentRequestColumnBox draws.
                        paymentRequestColumnBox(theme, requestInfo, nav)
                    }
                    // A spacer follows every card, including the last, so three requests give
                    // three 12.dp gaps, 36.dp in all.
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}


/**
 * Same as the mobile view: one paymentRequestColumnBox card per request.
 */
@Composable
fun PaymentRequestPageTabletView(
    authViewModel: AuthViewModel,
    propertyUuid: String,
    nav: DestinationsNavigator,
) {


    val context = LocalContext.current

    val isAuhted by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()
    // This list is separate from the mobile view's list, so the two layouts never share fetched
    // data.
    val paymentRequest = remember { mutableStateListOf<PaymentRequest>() }

    val backgroundColor = Color(0xFFF5F5F5)
    val theme = SubdomainColors.getTheme(context)

    // The keys match the mobile view: the first composition fetches, and a change in whether
    // authentication is true, or in role_id, cancels the running fetch and starts a new one.
    LaunchedEffect(isAuhted == true, user?.role_id) {
        try {
            // The same mapping applies here: only role_id "7" gives owner, and a null user falls
            // to tenant.
            val userType = when (user?.role_id) {
                "7" -> "owner"
                else -> "tenant"
            }


            // As in the mobile view, the service is obtained afresh on each run of the effect.
            val paymentRequestService = RetrofitInstance.paymentRequest(context)
            val paymentRequestsResponse = paymentRequestService.getPaymentRequest(
                type = userType,
                prop_uuid = propertyUuid
            )

            // Clear existing list
            paymentRequest.clear()

            // Add new items from the response
            paymentRequest.addAll(paymentRequestsResponse)

            Log.d("Payment Request", paymentRequest.toString())
        } catch (e: Exception) {
            // Failures leave the list as it is; leaving the page or a new fetch cancels quietly.
            if (e !is CancellationException) Toast.makeText(context, "Failed to fetch payment requests", Toast.LENGTH_SHORT).show()
        }
    }


    // The scaffold, top bar routes and background color are identical to the mobile layout, so a
    // change to one should be made to both.
    androidx.compose.material3.Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    nav.navigate(HomePageDestination(propertyUuid))
                },
                title = "Payment Requests",
                onProfile = {
                    nav.navigate(
                        ProfilePageDestination(
                            propertyUuid
                        )
                    )
                }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->

        // --- scrollable content with padding (left-aligned) ---
        val scrollState = rememberScrollState()
        // The padding order keeps the top bar clear outside the scroll area and lets the 16.dp
        // margin scroll with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Cards
            if (paymentRequest.isEmpty()) {
                // fillMaxSize sits inside a vertically scrolling column here, so the height it can
                // fill depends on the constraints that column passes down.
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No Payment Requests Found",
                        color = Color.Gray
                    )
                }
            } else {
                // The list is a snapshot state list, so clearing and refilling it in the effect
                // recomposes this loop.
                paymentRequest.forEach { requestInfo ->
                    ElevatedCard(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.elevatedCardColors(
                            containerColor = Color.Transparent
                        ),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 2.dp
                        )
                    ) {
                        // The same theme and navigator go to every card, so a card can navigate on
                        // its own without going through this page.
                        paymentRequestColumnBox(theme, requestInfo, nav)
                    }
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }

}
