/*
 * Shows a confirmation screen once an action has finished. It plays a check animation, then shows
 * a title in the subdomain theme's primary color and a message, with an OK button pinned to the
 * bottom. The button turns the returnDestination string into a typed destination and navigates to
 * it. Every destination gets propertyUuid. Service requests and concerns also get the signed-in
 * user's owner_uuid from AuthViewModel. Any unrecognised string leads to the home page.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import net.cyneria.cyneria.destinations.destinations.ConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.GatePassPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.VehiclePageDestination
import net.cyneria.cyneria.destinations.destinations.VisitorPageDestination
import net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Matching on returnDestination is exact and case-sensitive. For example, "WorkPermitPage" reaches
 * the work permit destination, while "WorkpermitPage" falls through to the home page.
 */
@Composable
fun ActionSuccessPage(
    authViewModel: AuthViewModel,
    title: String,
    message: String,
    propertyUuid: String,
    nav: DestinationsNavigator,
    returnDestination: String = "ConcernPage", // ✅ Target identifier
) {
    val context = LocalContext.current
    // The colors come from the current context, so the title and button follow whichever subdomain
    // theme applies there.
    val theme = SubdomainColors.getTheme(context)
    // The user is collected as state so the button's click handler reads the latest value. A null
    // user gives the two owner-dependent destinations an empty owner uuid.
    val currentUser by authViewModel.user.collectAsState()

    // Until the raw resource has loaded, composition is null and LottieAnimation draws nothing in
    // its 140dp box.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.check_success)
    )
    // With the library defaults the animation plays once and then holds on its final frame.
    val progress by animateLottieCompositionAsState(composition)

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The inner column groups the header content, so that the weighted spacer below separates
        // this whole block from the button.
        Column( verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
            ) {


            // Together with the outer 32dp vertical padding, this puts the animation 56dp below
            // the top edge.
            Spacer(Modifier.height(24.dp))

            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier.size(140.dp)
            )

            Spacer(Modifier.height(24.dp))

            Text(
                text = title,
                color =theme.primary,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )

            // The 8dp gap keeps the message visually tied to its title, compared with the 24dp
            // gaps around the animation.
            Spacer(Modifier.height(8.dp))

            Text(
                text = message,

                textAlign = TextAlign.Center,
                fontSize = 16.sp
            )
        }



        // Push button to the bottom
        Spacer(Modifier.weight(1f))

        // The weighted spacer above takes all leftover height, which keeps the button at the
        // bottom however short the message is.
        Button(
            onClick = {
                // ✅ Navigate to specific page dynamically
                when (returnDestination) {

                    "HomePage" -> nav.navigate(HomePageDestination(propertyUuid))
                    "PaymentRequestPage" -> nav.navigate(PaymentRequestPageDestination(propertyUuid))
                    "ServiceRequestPage" -> nav.navigate(ServiceRequestPageDestination(propertyUuid,ownerUuid = currentUser?.owner_uuid ?: ""))
                    "GatePassPage" -> nav.navigate(GatePassPageDestination(propertyUuid))
                    "VisitorPage" -> nav.navigate(VisitorPageDestination(propertyUuid))
                    "WorkPermitPage" -> nav.navigate(WorkpermitPageDestination(propertyUuid))
                    "PetPage"-> nav.navigate(PetPageDestination(propertyUuid))
                    "ConcernPage" -> nav.navigate(ConcernPageDestination(propertyUuid,ownerUuid = currentUser?.owner_uuid ?: ""))
                    "VehiclePage" -> nav.navigate(VehiclePageDestination(propertyUuid))
                    else -> nav.navigate(HomePageDestination(propertyUuid)) // fallback
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
        ) {
            Text("OK")
        }

        // Together with the outer 32dp padding, this leaves 56dp between the button and the bottom
        // edge.
        Spacer(Modifier.height(24.dp))
    }
}
