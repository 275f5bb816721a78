/*
 * Builds the amenity reservation form. The page loads the property's amenities and its hour limit,
 * keeps every form value in remembered state, and passes those states to a tablet or mobile item
 * that draws the inputs and submits. Two effects run independently: one fetches data when the
 * property or the user changes, and the other recomputes the over-limit message whenever either
 * backend time or the limit changes. Each time is held twice, as display text and as HH:mm, and
 * only the HH:mm pair is parsed and sent. submitReservation builds the request from these values
 * and reports the result in a toast.
 */
package net.lorrodor.cyneria.pages

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.AmenityPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.PropertyAmenityResponse
import net.lorrodor.cyneria.dataclasses.ReserveRequest
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

/**
 * The reservation form. It owns every field's state and hands it to the mobile or tablet item.
 */
@Composable
fun ReserveAmenitiesPage(
    viewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    // Kept as State rather than delegated, so it can be handed to the items as is and read through
    // .value.
    val user = viewModel.user.collectAsState()
    // The first entry is the default, and submitReservation compares the booking type with this
    // exact text, so the two strings must stay identical.
    val bookingTypes = listOf("Book Whole Amenity", "Book Per Pax")
    val amenityOptions = remember { mutableStateListOf<PropertyAmenityResponse>() }
    // 0 stands for no selection; it is also the value set when the amenity list comes back empty.
    val selectedAmenityId = remember { mutableStateOf(0) }
    val expandedAmenity = remember { mutableStateOf(false) }
    val selectedBookingType = remember { mutableStateOf(bookingTypes[0]) }
    val expandedBookingType = remember { mutableStateOf(false) }
    val numberOfPax = remember { mutableStateOf("") }
    // 0 means no limit is known, and the time check is skipped while the value stays 0.
    val maxHours = remember { mutableStateOf(0) }
    val startDateState = remember { mutableStateOf("") }
    val startTimeDisplay = remember { mutableStateOf("") }
    // The Backend states hold HH:mm for parsing and for the request; the Display states hold the
    // h:mm a text shown on the buttons.
    val startTimeBackend = remember { mutableStateOf("") }
    val endTimeDisplay = remember { mutableStateOf("") }
    val endTimeBackend = remember { mutableStateOf("") }
    val startTimeError = remember { mutableStateOf<String?>(null) }
    val remarks = remember { mutableStateOf("") }

    // The amenities of the property, then the booking limit from the property's policy.
    LaunchedEffect(propertyUuid, user.value) {
        // role_id "7" sends "owner" and any other value, including a null user, sends "tenant".
        val type = if (user.value?.role_id == "7") "owner" else "tenant"
        try {
            val amenities = RetrofitInstance.amenity(context).getPropertyAmenities(type, propertyUuid)
            amenityOptions.clear()
            amenityOptions.addAll(amenities)
            // The first amenity is selected by default, or 0 when there are none.
            selectedAmenityId.value = amenities.firstOrNull()?.amenity_id ?: 0
            // The policy call runs after the amenities are stored, so if it throws, the amenities
            // still show and maxHours keeps its previous value; only the first policy row is read,
            // and an empty list gives 0.
            maxHours.value = RetrofitInstance.propertyPolicy(context).getPolicy(type, propertyUuid)
                .firstOrNull()?.max_number_of_hours_per_equipment_in_amenity_reservations ?: 0
        } catch (e: Exception) {
            Log.e("ReserveAmenitiesPage", e.message ?: "")
        }
    }

    // A span from start to end time longer than maxHours is an error that blocks the submit.
    LaunchedEffect(startTimeBackend.value, endTimeBackend.value, maxHours.value) {
        // For example, with maxHours 2, a start of 09:00 and an end of 11:30 give 150 minutes,
        // which is more than 120, so the message is set; an end of 11:00 gives 120 and clears it.
        // The limit is widened to Long to compare with toMinutes().
        startTimeError.value = if (maxHours.value > 0 && startTimeBackend.value.isNotBlank() &&
            endTimeBackend.value.isNotBlank() && Duration.between(
                LocalTime.parse(startTimeBackend.value), LocalTime.parse(endTimeBackend.value)
            ).toMinutes() > maxHours.value * 60L
        ) "You can book this amenity for up to ${maxHours.value} hour(s)." else null
    }

    Scaffold(
        topBar = {
            TopBar(
                { navigator.navigate(AmenityPageDestination(propertyUuid)) },
                "Reserve Amenity"
            ) {
                navigator.navigate(ProfilePageDestination(propertyUuid))
            }
        },
        containerColor = Color.White
    ) { innerPadding ->
        if (ResposiveController.isHorizontal(windowSize)) {
            LazyColumn(modifier = Modifier.padding(innerPadding)) {
                item {
                    with(
                        ReserveAmenitiesTabletItem(
                            amenityOptions, theme, bookingTypes, context, scope, user, propertyUuid,
                            navigator, selectedAmenityId, expandedAmenity, selectedBookingType,
                            expandedBookingType, numberOfPax, startDateState, startTimeDisplay,
                            startTimeBackend, endTimeDisplay, endTimeBackend, startTimeError, remarks
                        )
                    ) { Content() }
                }
            }
        } else {
            Column(modifier = Modifier.padding(innerPadding).verticalScroll(rememberScrollState())) {
                ReserveAmenitiesPageMobileViewItem(
                    amenityOptions, theme, bookingTypes, context, scope, user, propertyUuid, navigator,
                    selectedAmenityId, expandedAmenity, selectedBookingType, expandedBookingType,
                    numberOfPax, maxHours, startDateState, startTimeDisplay, startTimeBackend,
                    endTimeDisplay, endTimeBackend, startTimeError, remarks
                )
            }
        }
    }
}

/** Button that opens the date dialog and keeps the pick as yyyy-MM-dd. */
@Composable
fun AmenityDatePicker(label: String, selectedDate: MutableState<String>, primaryColor: Color) {
    val context = LocalContext.current
    // Calendar.getInstance() runs on each composition, and the dialog opens on that date.
    val calendar = Calendar.getInstance()
    OutlinedButton(
        onClick = {
            DatePickerDialog(context, { _, year, month, day ->
                selectedDate.value = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        },
        border = BorderStroke(1.dp, primaryColor),
        shape = RoundedCornerShape(8.dp)
    ) {
        // The label shows in the primary colour until a date is picked, and the picked date then
        // shows in black.
        Text(selectedDate.value.ifBlank { label }, color = if (selectedDate.value.isBlank()) primaryColor else Color.Black, fontSize = 14.sp)
    }
}

/** Button that opens the time dialog; hands back the shown time (h:mm a) and the one sent (HH:mm). */
@Composable
fun TimeField(label: String, selectedTime: String, onTimeSelected: (String, String) -> Unit) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    OutlinedButton(
        onClick = {
            TimePickerDialog(context, { _, hour, minute ->
                val time = LocalTime.of(hour, minute)
                // For example, 14:05 produces "2:05 PM" for display in an English locale and
                // "14:05" for the request.
                onTimeSelected(
                    time.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())),
                    time.format(DateTimeFormatter.ofPattern("HH:mm"))
                )
            }, 12, 0, false).show()
        },
        modifier = Modifier.fillMaxWidth(),
        border = BorderStroke(1.dp, theme.primary),
        shape = RoundedCornerShape(8.dp)
    ) {
        Text(selectedTime.ifBlank { label }, color = if (selectedTime.isBlank()) theme.primary else Color.Black, fontSize = 14.sp)
    }
}

/**
 * Posts the reservation (POST .../propertyAmenity/reserve). Success goes back to the reservation
 * list; a failure or an error is shown as a toast.
 */
internal suspend fun submitReservation(
    startDate: String,
    propertyUuid: String,
    user: User?,
    bookingType: String,
    numberOfPax: String,
    amenityId: Int,
    startTime: String,
    endTime: String,
    remarks: String,
    context: Context,
    navigator: DestinationsNavigator
) {
    try {
        // role_id "7" sends "owner" and anything else, including a null user, sends "tenant".
        val type = if (user?.role_id == "7") "owner" else "tenant"
        val response = RetrofitInstance.amenity(context).reserveAmenity(
            type, propertyUuid,
            ReserveRequest(
                propertyUuid, amenityId, user?.tenant_uuid, user?.owner_uuid, startDate, startTime,
                bookingType, remarks.ifBlank { null }, endTime.ifBlank { null },
                if (bookingType == "Book Whole Amenity") null else numberOfPax.toIntOrNull()
            )
        )
        // isSuccessful covers any 2xx code; any other code is shown with its number, for example
        // "Reservation failed: 422".
        if (response.isSuccessful) {
            Toast.makeText(context, "Reservation submitted", Toast.LENGTH_LONG).show()
            navigator.navigate(AmenityPageDestination(propertyUuid))
        } else {
            Toast.makeText(context, "Reservation failed: ${response.code()}", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // Exceptions thrown by the request end up here; an exception without a message shows as
        // "Error: null".
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
