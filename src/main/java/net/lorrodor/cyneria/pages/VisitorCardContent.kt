/*
 * Renders the editing card for one entry of a shared, observable list of visitor requests. Content
 * lays out one input per request property, a file button and, when allowed, a remove button. Every
 * edit replaces the list element at this card's position with a copied request, so the list is the
 * single source the card is redrawn from. Picking a file first records this card's position in the
 * shared selected-index holder, then starts the launcher.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.lorrodor.cyneria.dataclasses.VisitorCreateRequest

/**
 * The index must be valid for visitors whenever a callback runs, and visitor should be the value
 * stored at that index, since each edit writes a copy of it back there.
 */
internal class VisitorCardContent(
	private val index: Int,
	private val visitor: VisitorCreateRequest,
	private val fileLauncher: ManagedActivityResultLauncher<String, Uri?>,
	private val visitors: SnapshotStateList<VisitorCreateRequest>,
	private val selectedVisitorIndexState: MutableIntState
) {
	/**
	 * As a member extension on ColumnScope, it can only be called inside a ColumnScope with this
	 * card as a second receiver, for example with(card) { Content() }.
	 */
	@Composable
	fun ColumnScope.Content() {
		Column(
			modifier = Modifier.padding(12.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp),
			horizontalAlignment = Alignment.Start
		) {
			// Shows a one-based number: index 0 is labelled Visitor 1.
			Text("Visitor ${index + 1}")

			// Keyed on visitor as well as index because the lambda copies the captured visitor.
			// After an edit stores a new value, the card gets that visitor and a fresh lambda, so
			// the next keystroke keeps earlier changes instead of copying a stale value. Every
			// field below repeats this pattern.
			val onVisitorNameChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(visitorName = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.visitorName,
				onValueChange = onVisitorNameChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Visitor Name") })

			val onVisitorEmailChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(visitorEmail = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.visitorEmail,
				onValueChange = onVisitorEmailChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Visitor Email") })

			val onVisitorMobileChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(visitorMobile = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.visitorMobile,
				onValueChange = onVisitorMobileChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Visitor Mobile") })

			val onVehicleModelChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(vehicleModel = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.vehicleModel,
				onValueChange = onVehicleModelChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Vehicle Model") })

			val onVehicleMakeChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(vehicleMake = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.vehicleMake,
				onValueChange = onVehicleMakeChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Vehicle Make") })

			val onVehicleYearChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(vehicleYear = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.vehicleYear,
				onValueChange = onVehicleYearChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Vehicle Year") })

			val onVehiclePlateNoChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(vehiclePlateNo = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.vehiclePlateNo,
				onValueChange = onVehiclePlateNoChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Vehicle Plate No") })

			val onReasonToVisitChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(reasonToVisit = newValue)
				}
			}
			OutlinedTextField(
				value = visitor.reasonToVisit,
				onValueChange = onReasonToVisitChange,
				modifier = Modifier.fillMaxWidth(),
				label = { Text("Reason To Visit") })

			val onArrivalChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(arrivalDatetime = newValue)
				}
			}
			// Receives the stored string and reports a new string through the same
			// copy-and-replace callback as the text fields.
			DateTimePickerField("Arrival", visitor.arrivalDatetime, onArrivalChange)
			val onDepartureChange: (String) -> Unit = remember(index, visitor) {
				{ newValue ->
					visitors[index] = visitor.copy(departureDatetime = newValue)
				}
			}
			DateTimePickerField("Departure", visitor.departureDatetime, onDepartureChange)

			// Remember which visitor the picked file belongs to before opening the picker
			val onPickFile: () -> Unit = remember(index, fileLauncher) {
				{
					selectedVisitorIndexState.intValue = index
					// Passes the wildcard MIME pattern as the launcher's input, so no single file
					// type is required.
					fileLauncher.launch("*/*")
				}
			}
			OutlinedButton(
				onClick = onPickFile,
				modifier = Modifier.fillMaxWidth()
			) {
				VisitorButtonLabel(visitor)
			}

			// Hidden when only one visitor remains, so this button never empties the list.
			if (visitors.size > 1) {
				// removeAt shifts later entries down: removing index 1 of three moves the former
				// index 2 to index 1, so cards after this one get new index values.
				val onRemove: () -> Unit = remember(index) {
					{ visitors.removeAt(index) }
				}
				TextButton(onClick = onRemove) { Text("Remove") }
			}
		}
	}
}

// Label of the valid id button: whether a file has been picked for this visitor yet.
@Composable
private fun VisitorButtonLabel(visitor: VisitorCreateRequest) {
	// Any non-null validIdUri counts as selected.
	Text(if (visitor.validIdUri == null) "Upload Valid ID" else "Valid ID Selected")
}
