/*
 * Builds an amenity reservation form as a Compose item inside a lazy list. Every field's state
 * lives in MutableState holders that the caller passes in, so the form keeps nothing of its own:
 * it reads those holders to draw and writes them from user input, and Compose recomposes when they
 * change. The user picks an amenity and a booking type from dropdowns, enters a guest count unless
 * the whole amenity is booked, and picks a start date, start and end times and remarks. Submit
 * checks the date, the start time and the start-time error, then launches submitReservation on the
 * given scope with the values, context and navigator.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.dataclasses.PropertyAmenityResponse
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Wraps references to caller-owned state and holds none itself, so two instances given the same
 * holders show and edit the same form. Each time is kept as a pair: a display string for the field
 * and a backend string that is passed on submit.
 */
class ReserveAmenitiesTabletItem(
    private val amenityOptions: SnapshotStateList<PropertyAmenityResponse>,
    private val theme: PropertyColors,
    private val bookingTypes: List<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val selectedAmenityId: MutableState<Int>,
    private val expandedAmenity: MutableState<Boolean>,
    private val selectedBookingType: MutableState<String>,
    private val expandedBookingType: MutableState<Boolean>,
    private val numberOfPax: MutableState<String>,
    private val startDateState: MutableState<String>,
    private val startTimeDisplay: MutableState<String>,
    private val startTimeBackend: MutableState<String>,
    private val endTimeDisplay: MutableState<String>,
    private val endTimeBackend: MutableState<String>,
    private val startTimeError: MutableState<String?>,
    private val remarks: MutableState<String>
) {

    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Together with the 16dp column padding and the 12dp spacedBy gap after this spacer,
            // the first field starts 16 + 16 + 12 = 44dp below the item's top edge.
            Spacer(modifier = Modifier.height(16.dp))

            // The amenity dropdown is left out while the list is empty. The shown value is an
            // empty string whenever selectedAmenityId matches no loaded amenity, for example
            // before anything is chosen.
            if (amenityOptions.isNotEmpty()) {
                DropdownField(
                    label = "Select Amenity",
                    value = amenityOptions
                        .firstOrNull { it.amenity_id == selectedAmenityId.value }
                        ?.amenity?.amenity ?: "",
                    expanded = expandedAmenity.value,
                    onExpandedChange = { expandedAmenity.value = !expandedAmenity.value },
                    options = amenityOptions.map { it.amenity.amenity },
                    onSelect = { selectedName ->
                        val matchedAmenity =
                            amenityOptions.firstOrNull { it.amenity.amenity == selectedName }
                        if (matchedAmenity != null) {
                            // The selection is matched back by display name, so if two amenities
                            // share a name, the first one in the list wins. If nothing matches,
                            // the id keeps its old value, and the menu still closes.
                            selectedAmenityId.value = matchedAmenity.amenity_id
                        }
                        expandedAmenity.value = false
                    },
                    primaryColor = theme.primary
                )
            }

            // The chosen string is also what the guest-count check below compares against. That
            // check is an exact, case-sensitive match on "Book Whole Amenity".
            DropdownField(
                label = "Booking Type",
                value = selectedBookingType.value,
                expanded = expandedBookingType.value,
                onExpandedChange = { expandedBookingType.value = !expandedBookingType.value },
                options = bookingTypes,
                onSelect = {
                    selectedBookingType.value = it
                    expandedBookingType.value = false
                },
                primaryColor = theme.primary
            )

            // Whole-amenity bookings need no guest count
            if (selectedBookingType.value != "Book Whole Amenity") {
                // Hiding this field does not clear numberOfPax, so any text typed earlier is still
                // passed to submitReservation. The Number keyboard type only sets the keyboard,
                // and the value stays a raw string.
                OutlinedTextField(
                    value = numberOfPax.value,
                    onValueChange = { numberOfPax.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Number of Pax", color = theme.primary) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = outlinedColors(primaryColor = theme.primary)
                )
            }

            Text(
                text = "Schedule",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )

            // The date picker comes first in this row, and the inner row's fillMaxWidth takes the
            // width that is left after it.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the time fields, this picker gets the state holder itself rather than a
                // value and a callback.
                AmenityDatePicker(
                    label = "Select Start Date",
                    selectedDate = startDateState,
                    primaryColor = theme.primary
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both boxes have weight 1f, so they split the inner row evenly. With 400dp of
                    // width and the 8dp gap, each gets (400 − 8) / 2 = 196dp.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        // The display and backend strings are written together so they stay
                        // paired. Submit checks only the backend start time, and the end time is
                        // not validated here.
                        TimeField(
                            label = "Select Start Time",
                            selectedTime = startTimeDisplay.value,
                            onTimeSelected = { display, backend ->
                                startTimeDisplay.value = display
                                startTimeBackend.value = backend
                            }
                        )
                    }
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        TimeField(
                            label = "Select End Time",
                            selectedTime = endTimeDisplay.value,
                            onTimeSelected = { display, backend ->
                                endTimeDisplay.value = display
                                endTimeBackend.value = backend
                            }
                        )
                    }
                }
            }

            // A non-null startTimeError shows this message and also disables the Submit button
            // below.
            if (startTimeError.value != null) {
                // Counting the column's 12dp gaps on both sides of this spacer, the error text
                // sits 12 + 6 + 12 = 30dp below the schedule row.
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = startTimeError.value!!, color = Color.Red, fontSize = 13.sp)
            }

            OutlinedTextField(
                value = remarks.value,
                onValueChange = { remarks.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Remarks", color = theme.primary) },
                singleLine = false,
                maxLines = 5,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(primaryColor = theme.primary)
            )

            // Counting the two 12dp column gaps, this leaves 36dp between the remarks field and
            // the button.
            Spacer(modifier = Modifier.height(12.dp))

            // The button is enabled only while startTimeError is null. A click requires a
            // non-blank start date and backend start time, and it does not check the guest count,
            // the amenity or the end time.
            Button(
                onClick = {
                    val date = startDateState.value
                    val timeBackend = startTimeBackend.value
                    val timeError = startTimeError.value
                    if (date.isNotBlank() && timeBackend.isNotBlank()) {
                        if (timeError != null) {
                            Toast.makeText(context, timeError, Toast.LENGTH_LONG).show()
                            return@Button
                        }
                        try {
                            scope.launch {
                                // Receives the values the fields hold when the coroutine runs.
                                submitReservation(
                                    startDateState.value, propertyUuid, user.value,
                                    selectedBookingType.value, numberOfPax.value, selectedAmenityId.value,
                                    startTimeBackend.value, endTimeBackend.value, remarks.value, context, nav
                                )
                            }
                        } catch (e: Exception) {
                            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // A date or start time that is empty or only whitespace lands here, and
                        // nothing is launched.
                        Toast.makeText(context, "Please select date and time", Toast.LENGTH_LONG)
                            .show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = startTimeError.value == null,
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                Text("Submit")
            }
        }

    }
}
