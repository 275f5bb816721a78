/*
 * Builds the mobile form for registering visitors to a property: a unit dropdown, an "Add Visitor"
 * button, one card per visitor and a Submit button. The class keeps no state of its own; it reads
 * and writes the snapshot list and state holders handed in, so the caller owns them and
 * recomposition follows their changes. Submit launches submitVisitors in the caller's scope. That
 * call sets the shared button text to "Submitting", which disables the button, and restores
 * "Submit" when the request ends, after navigating on success or showing a toast on failure.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.Unit
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorCreateRequest
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.imagePart
import net.lorrodor.cyneria.utils.uriToFile
import okhttp3.MultipartBody

/**
 * Renders the form from caller-owned state, so several fields here are the same objects
 * submitVisitors later mutates.
 */
internal class CreateVisitorPageMobileViewContent(
    private val unitsOption: SnapshotStateList<Unit>,
    private val theme: PropertyColors,
    private val visitors: SnapshotStateList<VisitorCreateRequest>,
    private val scope: CoroutineScope,
    private val userState: State<User?>,
    private val context: Context,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val selectedUnitUuidState: MutableState<String?>,
    private val expandedUnitState: MutableState<Boolean>,
    private val fileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedVisitorIndexState: MutableIntState,
    private val submitBtnTextState: MutableState<String>
) {
    /**
     * Called once per composition with the Scaffold padding, applied before scrolling so content
     * starts below any bars.
     */
    @Composable
    fun invoke(paddingValues: PaddingValues) {
        // Main container with scroll
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Unit selection dropdown
            val selectedUnitName =
                unitsOption.find { it.unit_uuid == selectedUnitUuidState.value }?.unit
                    ?: "Select Unit"
            // Remembered without keys so the dropdown receives the same callback instance across
            // recompositions; it reads expandedUnitState when invoked, not when created.
            val onExpandedUnitChange = remember {
                {
                    expandedUnitState.value = !expandedUnitState.value
                    // Fully qualified because the imported dataclass named Unit shadows the Kotlin
                    // type, and the callback must return kotlin.Unit.
                    kotlin.Unit
                }
            }
            // Looks the unit up by display name, so with duplicate names the first match wins; a
            // name with no match sets the selection to null and the label falls back to "Select
            // Unit".
            val onUnitSelected = remember {
                { unitName: String ->
                    val selectedUnit = unitsOption.find { it.unit == unitName }
                    selectedUnitUuidState.value = selectedUnit?.unit_uuid
                    expandedUnitState.value = false
                    kotlin.Unit
                }
            }
            // The trailing positional argument passes the theme colour to DropdownField.
            DropdownField(
                label = "Select a Unit",
                value = selectedUnitName,
                expanded = expandedUnitState.value,
                onExpandedChange = onExpandedUnitChange,
                options = unitsOption.map { it.unit },
                onSelect = onUnitSelected,
                theme.primary
            )
            // Add Visitor Button
            val addVisitor = remember {
                {
                    // Appends a blank request; since visitors is a SnapshotStateList, the loop
                    // below recomposes with one more card.
                    visitors.add(VisitorCreateRequest())
                    kotlin.Unit
                }
            }
            Button(
                onClick = addVisitor,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                content = { Text("Add Visitor") },
            )
            // Cards are identified by position, so removing a visitor shifts the index given to
            // every later card; all cards share one fileLauncher and one
            // selectedVisitorIndexState.
            visitors.forEachIndexed { index, visitor ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(
                            0xFFF7F7F7
                        )
                    ),
                ) {
                    VisitorCardContent(
                        index = index,
                        visitor = visitor,
                        fileLauncher,
                        visitors,
                        selectedVisitorIndexState
                    ).run { Content() }
                }
            }
            // Submit Button
            val isSubmitEnabled = submitBtnTextState.value != "Submitting"
            // Rebuilt only when one of these keys changes; the state holders passed inside are
            // captured from the composition that built it.
            val onSubmitVisitors = remember(
                scope,
                userState,
                context,
                propertyUuid,
                nav
            ) {
                {
                    // Runs the network call in the caller's scope so the click handler returns
                    // immediately.
                    scope.launch {
                        submitVisitors(
                            visitors,
                            context,
                            propertyUuid,
                            nav,
                            submitBtnTextState,
                            userState,
                            selectedUnitUuidState
                        )
                    }
                    kotlin.Unit
                }
            }
            Button(
                onClick = onSubmitVisitors,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                content = { Text("Submit") },
                enabled = isSubmitEnabled,
            )
        }
    }
}

// Sends every visitor of the form in one multipart request ("visitors[i][field]" parts, the valid
// id as a file) and opens the success page once the server accepts it; otherwise a toast shows.
suspend fun submitVisitors(
    visitors: SnapshotStateList<VisitorCreateRequest>,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnTextState: MutableState<String>,
    userState: State<User?>,
    selectedUnitUuidState: MutableState<String?>
) {
    // Set before try so the finally block always restores the label, re-enabling the Submit
    // button.
    submitBtnTextState.value = "Submitting"
    try {
        // A role_id of "7" selects "owner"; any other value, or no user yet, selects "tenant".
        val role = if (userState.value?.role_id == "7") "owner" else "tenant"
        // With no unit chosen, an empty string is sent as unit_uuid rather than omitting the part.
        val parts = mutableListOf(MultipartBody.Part.createFormData("unit_uuid", selectedUnitUuidState.value.orEmpty()))
        // Each field is indexed by the visitor's position, e.g. the second visitor's plate goes
        // out as "visitors[1][vehicle_plate_no]".
        visitors.forEachIndexed { i, v ->
            mapOf(
                "visitor" to v.visitorName, "email" to v.visitorEmail, "mobile_number" to v.visitorMobile,
                "vehicle_model" to v.vehicleModel, "vehicle_make" to v.vehicleMake, "vehicle_year" to v.vehicleYear,
                "vehicle_plate_no" to v.vehiclePlateNo, "reason_to_visit" to v.reasonToVisit,
                "arrived_at" to v.arrivalDatetime, "departed_at" to v.departureDatetime
            ).forEach { (name, value) -> parts += MultipartBody.Part.createFormData("visitors[$i][$name]", value) }
            // The id image part is added only when a URI was picked; a failure while copying the
            // file throws into the catch below.
            v.validIdUri?.let { uri -> parts += imagePart("visitors[$i][valid_id]", uriToFile(context, uri)) }
        }
        // Role and property travel as call arguments while the unit and visitors travel as
        // multipart parts.
        val response = RetrofitInstance.visitor(context).createVisitors(role, propertyUuid, parts)
        // Any non-2xx status takes the else branch, which keeps the user on the form.
        if (response.isSuccessful) {
            nav.navigate(
                ActionSuccessPageDestination(
                    "Submission Successful",
                    "Your request has been successfully submitted and is now under review.",
                    propertyUuid,
                    "VisitorPage"
                )
            )
        } else {
            Toast.makeText(context, "Failed to submit visitors", Toast.LENGTH_SHORT).show()
            // Logs the server's error body for debugging; an absent body logs an empty string.
            Log.d("visitor", response.errorBody()?.string().orEmpty())
        }
    } catch (e: Exception) {
        // Catches exceptions thrown while building parts or making the request, showing the
        // exception's message in the toast.
        Toast.makeText(context, "Failed to submit: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Also runs after a successful navigate, so the label is reset even though the form is
        // left.
        submitBtnTextState.value = "Submit"
    }
}
