/*
 * Renders the mobile reservation form for one amenity and sends the booking when Submit is
 * pressed. Every field's value lives in a MutableState the caller owns. This function only reads
 * those holders and writes user input back into them, so the values survive recomposition and the
 * caller can set startTimeError from outside. Input runs top to bottom: amenity, booking type,
 * head count, date and times, then remarks. The Submit handler checks the date, start time and
 * error state, then launches submitReservation in the caller's scope with the current values.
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
 * Each time is kept twice: the display holder feeds the visible field, and the backend holder is
 * the value that is submitted.
 */
@Composable
fun ReserveAmenitiesPageMobileViewItem(
    amenityOptions: SnapshotStateList<PropertyAmenityResponse>,
    theme: PropertyColors,
    bookingTypes: List<String>,
    context: Context,
    scope: CoroutineScope,
    user: State<User?>,
    propertyUuid: String,
    navigator: DestinationsNavigator,

    selectedAmenityId: MutableState<Int>,
    expandedAmenity: MutableState<Boolean>,
    selectedBookingType: MutableState<String>,
    expandedBookingType: MutableState<Boolean>,
    numberOfPax: MutableState<String>,
    maxHours: MutableState<Int>,
    startDateState: MutableState<String>,
    startTimeDisplay: MutableState<String>,
    startTimeBackend: MutableState<String>,
    endTimeDisplay: MutableState<String>,
    endTimeBackend: MutableState<String>,

    startTimeError: MutableState<String?>,
    remarks: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Both time boxes use this same weight, so the start and end fields split the row width
        // equally.
        var weightBottom = 1f

        Spacer(Modifier.height(16.dp))

        // With no amenity options the dropdown is not shown, and selectedAmenityId keeps whatever
        // value the caller set.
        if (amenityOptions.isNotEmpty()) {
            // Looks up the name for the selected id. If no option has that id, the field shows as
            // blank.
            val selectedName =
                amenityOptions.firstOrNull { it.amenity_id == selectedAmenityId.value }?.amenity?.amenity
                    ?: ""

            // Options are listed by name, and a picked name is mapped back to an id by the first
            // option with that name. With duplicate names the first match wins, and a name with no
            // match leaves the previous id in place.
            DropdownField(
                label = "Select Amenity",
                value = selectedName,
                expanded = expandedAmenity.value,
                onExpandedChange = { expandedAmenity.value = !expandedAmenity.value },
                options = amenityOptions.map { it.amenity.amenity },
                onSelect = {
                    selectedAmenityId.value =
                        amenityOptions.firstOrNull { x -> x.amenity.amenity == it }?.amenity_id
                            ?: selectedAmenityId.value
                    expandedAmenity.value = false
                },
                primaryColor = theme.primary
            )
        }

        // The chosen string is stored as is and is compared against the literal "Book Whole
        // Amenity" below, so the option text must match it exactly.
        DropdownField(
            label = "Booking Type",
            value = selectedBookingType.value,
            expanded = expandedBookingType.value,
            onExpandedChange = {
                expandedBookingType.value = !expandedBookingType.value
            },
            options = bookingTypes,
            onSelect = {
                selectedBookingType.value = it
                expandedBookingType.value = false
            },
            primaryColor = theme.primary
        )

        // Head count is only asked for when not booking the whole amenity
        if (selectedBookingType.value != "Book Whole Amenity") {
            // The head count is kept as raw text. The number keyboard only affects what is typed,
            // and nothing here parses or bounds the value.
            OutlinedTextField(
                value = numberOfPax.value,
                onValueChange = { numberOfPax.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = Color.Black
                ),
                label = { Text("Number of Pax", color = theme.primary) },
                shape = RoundedCornerShape(10.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = outlinedColors(theme.primary)
            )

        }

        Text("Schedule", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

        // The hour limit is only shown to the user. This form does not check the chosen times
        // against it.
        Text(
            "You can book this amenity for up to ${maxHours.value} hour(s).",
            color = Color(0xFF6B7280),
            fontSize = 15.sp
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The picker receives the state holder itself and writes the chosen date straight into
            // startDateState.
            AmenityDatePicker(
                label = "Select Start Date",
                selectedDate = startDateState,
                primaryColor = theme.primary
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(weightBottom), contentAlignment = Alignment.TopStart) {


                    // TimeField reports both strings at once, and both holders are updated
                    // together so the display and backend values stay in step.
                    TimeField(
                        "Select Start Time",
                        startTimeDisplay.value
                    ) { display, backend ->
                        startTimeDisplay.value = display
                        startTimeBackend.value = backend
                    }

                }
                Box(modifier = Modifier.weight(weightBottom), contentAlignment = Alignment.TopStart) {

                    // The end time is stored the same way as the start time, but the submit checks
                    // never require it.
                    TimeField(
                        "Select End Time",
                        endTimeDisplay.value
                    ) { display, backend ->
                        endTimeDisplay.value = display
                        endTimeBackend.value = backend
                    }
                }
            }
        }

        // The message appears only while the caller has set an error, and it clears as soon as the
        // state goes back to null.
        if (startTimeError.value != null) {
            Spacer(Modifier.height(6.dp))
            Text(startTimeError.value!!, color = Color.Red, fontSize = 13.sp)
        }

        OutlinedTextField(
            value = remarks.value,
            onValueChange = { remarks.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = Color.Black
            ),
            label = { Text("Remarks", color = theme.primary) },
            shape = RoundedCornerShape(10.dp),
            colors = outlinedColors(theme.primary),
            maxLines = 5
        )

        Spacer(Modifier.height(12.dp))




        // While an error message is present the button is disabled, so a pending time error blocks
        // submitting.
        val canSubmit = startTimeError.value == null
        Button(
            onClick = {
                if ( startDateState.value.isNotBlank() &&  startTimeBackend.value.isNotBlank()) {
                    // Inside the click handler the error state is checked again, showing the
                    // message as a toast instead of submitting.
                    if (startTimeError.value != null) {
                        Toast.makeText(
                            context,
                            startTimeError.value,
                            Toast.LENGTH_LONG
                        ).show()
                        return@Button
                    }

                    // The try only wraps the launch call itself. submitReservation runs later
                    // inside the coroutine, so exceptions thrown there do not reach this catch.
                    try {

                        scope.launch {
                            // The state values are read when the coroutine body runs, and the
                            // nullable user is passed unchecked.
                            submitReservation(
                                startDateState.value,
                                propertyUuid,
                                user.value,
                                selectedBookingType.value,
                                numberOfPax.value,
                                selectedAmenityId.value,
                                startTimeBackend.value,
                                endTimeBackend.value,
                                remarks.value,
                                context,
                                navigator
                            )
                        }
                    } catch (e: Exception) {
                        Toast.makeText(
                            context,
                            "Error: ${e.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // This shows when either the date or the start time is still blank.
                    Toast.makeText(
                        context,
                        "Please select date and time",
                        Toast.LENGTH_LONG
                    ).show()
                }

            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
            enabled = canSubmit
        ) {
            // The button's appearance follows canSubmit, which is recomputed on each recomposition
            // from startTimeError.
            Text("Submit")
        }

    }
}
