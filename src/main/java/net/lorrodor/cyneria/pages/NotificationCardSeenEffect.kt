/*
 * Reports a tapped notification as seen to the server and copies the returned flag into both the
 * Compose state and the notification object. It then opens the feature screen named by the
 * notification. Any exception from the seen call is caught and printed, so navigation still
 * happens when the network request fails. Because the function suspends, it must be called from a
 * coroutine.
 */
package net.lorrodor.cyneria.pages

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import java.util.Locale

import net.cyneria.cyneria.destinations.destinations.AmenityPageDestination
import net.cyneria.cyneria.destinations.destinations.BillsPageDestination
import net.cyneria.cyneria.destinations.destinations.BulletinPageDestination
import net.cyneria.cyneria.destinations.destinations.CollectionPageDestination
import net.cyneria.cyneria.destinations.destinations.ConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.GatePassPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.ViolationPageDestination
import net.cyneria.cyneria.destinations.destinations.VisitorPageDestination
import net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.NotificationResponse

/**
 * Marks a notification as seen and navigates to the feature screen it points to.
 */
suspend fun notificationCardSeenEffect(
    userRoleId: String,
    context: Context,
    propertyUuid: String,
    notification: NotificationResponse,
    nav: DestinationsNavigator,
    userUuid: String,
    onSeen: (note: NotificationResponse) -> Unit,
    isSeenState: MutableState<Int>,
) {
    try {
        // Role id "7" is an owner, everything else is treated as a tenant
        val userType = if (userRoleId == "7") "owner" else "tenant"
        val service = RetrofitInstance.notification(context)
        // The notification is identified by property and id, with the owner or tenant type passed
        // first.
        val response = service.seenNotification(userType, propertyUuid, notification.id)
        // A null response leaves the state and callback untouched, but navigation below still
        // runs.
        if (response != null) {
            // The state is written before onSeen, so the UI flag is current when the caller
            // receives the same mutated notification object.
            isSeenState.value = response.is_seen_flag
            notification.is_seen_flag = response.is_seen_flag
            onSeen(notification)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Matching uses Locale.ROOT, so "Gate_Pass" becomes "gate_pass" on any device locale. A null
    // or unlisted feature matches no branch, and the user stays on the current screen. Only
    // service_request and concern also receive userUuid.
    when (notification.feature.feature?.lowercase(Locale.ROOT)) {
        "collection" -> nav.navigate(CollectionPageDestination(propertyUuid))
        "violation" -> nav.navigate(ViolationPageDestination(propertyUuid))
        "gate_pass" -> nav.navigate(GatePassPageDestination(propertyUuid))
        "bulletin" -> nav.navigate(BulletinPageDestination(propertyUuid))
        "dashboard" -> nav.navigate(HomePageDestination(propertyUuid))
        "amenity" -> nav.navigate(AmenityPageDestination(propertyUuid))
        "work_permit" -> nav.navigate(WorkpermitPageDestination(propertyUuid))
        "pet" -> nav.navigate(PetPageDestination(propertyUuid))
        "bill" -> nav.navigate(BillsPageDestination(propertyUuid))
        "service_request" -> nav.navigate(ServiceRequestPageDestination(propertyUuid, userUuid))
        "visitor" -> nav.navigate(VisitorPageDestination(propertyUuid))
        "concern" -> nav.navigate(ConcernPageDestination(propertyUuid, userUuid))
    }
}
