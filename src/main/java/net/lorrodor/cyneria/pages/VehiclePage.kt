/*
 * Lists the vehicles registered to a property for the signed-in user and opens a dialog to
 * register another, with a vehicle image and an OR-CR image. VehiclePage fetches the list once
 * authentication is confirmed and keeps it in a snapshot state list. The form fields, picked Uris,
 * button label and availSticker are page-level holders, passed to whichever form the window width
 * selects. registerVehicle turns those holders into text bodies and file parts, sends them, then
 * resets the holders whatever the outcome. The small label composables hold the texts the forms
 * show.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VehicleResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.utils.imagePart
import net.lorrodor.cyneria.utils.toPlainBody
import net.lorrodor.cyneria.utils.uriToFile
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * The resident's vehicles, and the "Register Vehicle" dialog: the tablet form registers through
 * Supabase, the mobile form through VehicleService.
 */
@Destination
@Composable
fun VehiclePage(
    authViewModel: AuthViewModel,
    windowSizeClass: WindowWidthSizeClass,
    navHostController: DestinationsNavigator,
    propertyId: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()

    // Kept as State so functions handed it, such as registerVehicle, read the user that is current
    // at call time.
    val user = authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // A snapshot state list, so clear and addAll inside the effect recompose the LazyColumn.
    val vehicles = remember { mutableStateListOf<VehicleResponse>() }
    // Starts true so the spinner shows before the first fetch. It stays true while the user is not
    // signed in, because the effect returns before touching it.
    val isLoading = remember { mutableStateOf(true) }

    // The form's state outlives the dialog, so Cancel keeps what was typed.
    val make = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("") }
    val year = remember { mutableStateOf("") }
    val plateNumber = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val orcrUri = remember { mutableStateOf<Uri?>(null) }
    val showRegisterDialog = remember { mutableStateOf(false) }
    // Reads "Submitting" while a registration runs and is set back to "Submit" in
    // registerVehicle's finally.
    val submitBtnText = remember { mutableStateOf("Submit") }
    // Sent as a text part with the registration. It starts as "1", and only the phone form is
    // given it.
    val availSticker = remember { mutableStateOf("1") }
    // Each picker writes straight into its holder. Cancelling delivers null, which clears an
    // earlier choice.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri.value = it }
    val orcrPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { orcrUri.value = it }

    // Keyed on isAuthed, so the list loads when authentication turns true. Until a user is also
    // present, the effect does nothing.
    LaunchedEffect(isAuthed) {
        if (isAuthed != true || user.value == null) return@LaunchedEffect
        isLoading.value = true
        try {
            // role_id "7" fetches with type "owner" and anything else with "tenant", the same rule
            // the service-request bills use.
            val response = RetrofitInstance.vehicle(context).getVehicle(
                if (user.value?.role_id == "7") "owner" else "tenant",
                propertyId
            )
            // Clearing first replaces the list rather than appending to it, so a rerun of the
            // effect does not duplicate vehicles.
            vehicles.clear()
            vehicles.addAll(response)
        } catch (e: Exception) {
            Log.e("vehicle_error", e.message ?: "")
        } finally {
            // Runs on success and failure alike. After a failure the previous list stays, since
            // clear happens only once a response arrives.
            isLoading.value = false
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navHostController.navigate(HomePageDestination(propertyId)) },
                title = "Vehicles",
                onProfile = { navHostController.navigate(ProfilePageDestination(propertyId)) },
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The register button is the first item, so it scrolls with the list.
            item {
                Button(
                    onClick = { showRegisterDialog.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
                ) {
                    Text("Register Vehicle")
                }
            }
            // Loading, empty and filled are exclusive, so vehicles are drawn only after isLoading
            // turns false.
            if (isLoading.value) {
                item { CircularProgressIndicator(color = theme.primary) }
            } else if (vehicles.isEmpty()) {
                item { Text("No vehicles found", color = Color.Gray) }
            } else {
                items(vehicles) { vehicle -> VehicleCard(vehicle, theme) }
            }
        }
    }

    if (showRegisterDialog.value) {
        Dialog(onDismissRequest = { showRegisterDialog.value = false }) {
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                if (ResposiveController.isHorizontal(windowSizeClass)) {
                    VehiclePageTabletViewContent(
                        theme, imagePicker, orcrPicker, user, scope, context, propertyId, navHostController, make, model,
                        year, plateNumber, remarks, imageUri, orcrUri, showRegisterDialog, submitBtnText
                    )
                } else {
                    // The phone form sits in a single-item LazyColumn, which lets a tall form
                    // scroll inside the dialog.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        item {
                            RegisterVehicleItem(
                                theme, imagePicker, orcrPicker, make, model, year, plateNumber, remarks, imageUri, orcrUri,
                                user, scope, context, propertyId, navHostController, showRegisterDialog, submitBtnText, availSticker
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun VehicleCard(vehicle: VehicleResponse, theme: PropertyColors) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(vehicle.plate_number, color = theme.primary, fontWeight = FontWeight.Bold)
            // Make, model and year share one line, so make "A", model "B" and year 2020 give "A B
            // (2020)".
            Text("${vehicle.make} ${vehicle.model} (${vehicle.year})", color = Color.Black)
            // A null status is shown as "pending".
            Text("Status: ${vehicle.status ?: "pending"}", color = Color.Gray)
        }
    }
}

@Composable
internal fun MakeLabel(theme: PropertyColors) = Text("Make (Toyota, Tesla, etc.)")

@Composable
internal fun ModelLabel(theme: PropertyColors) = Text("Model")

@Composable
internal fun YearLabel(theme: PropertyColors) = Text("Year")

@Composable
internal fun PlateLabel(theme: PropertyColors) = Text("Plate Number")

@Composable
internal fun RemarksLabel(theme: PropertyColors) = Text("Remarks")

/**
 * Reads imageUri, so the label switches as soon as the picker writes a Uri or null.
 */
@Composable
internal fun ImageButtonContent(theme: PropertyColors, imageUri: MutableState<Uri?>) =
    Text(if (imageUri.value != null) "Vehicle Image Selected" else "Upload Vehicle Image")

@Composable
internal fun OrcrButtonContent(theme: PropertyColors, orcrUri: MutableState<Uri?>) =
    Text(if (orcrUri.value != null) "OR-CR Image Selected" else "Upload OR-CR Image")

@Composable
internal fun CancelButtonContent() = Text("Cancel")

@Composable
internal fun SubmitButtonContent() = Text("Submit")

/**
 * Pops the back stack, unlike the top bar's back button, which navigates to HomePageDestination.
 */
fun onBackClick(nav: DestinationsNavigator) {
    nav.popBackStack()
}

/**
 * Posts the mobile form with VehicleService.registerVehicle, as stickerType ("owner"/"tenant"). Like
 * the tablet form, success shows a toast and goes back, and every outcome clears the form and
 * closes the dialog. A missing image fails the registration.
 */
suspend fun registerVehicle(
    context: Context,
    stickerType: String,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>,
    imageUri: MutableState<Uri?>,
    orcrUri: MutableState<Uri?>,
    user: State<User?>,
    make: MutableState<String>,
    model: MutableState<String>,
    year: MutableState<String>,
    plateNumber: MutableState<String>,
    remarks: MutableState<String>,
    availSticker: MutableState<String>,
    showRegisterDialog: MutableState<Boolean>
) {
    // Set before the call so readers of submitBtnText see "Submitting" while the suspend request
    // waits.
    submitBtnText.value = "Submitting"
    try {
        // The first two arguments go as plain strings and the rest as multipart parts, so
        // propertyUuid is sent both ways. A missing owner_uuid or tenant_uuid is sent as an empty
        // text part.
        RetrofitInstance.vehicle(context).registerVehicle(
            stickerType, propertyUuid, propertyUuid.toPlainBody(),
            user.value?.owner_uuid.orEmpty().toPlainBody(), user.value?.tenant_uuid.orEmpty().toPlainBody(),
            make.value.toPlainBody(), model.value.toPlainBody(), year.value.toPlainBody(),
            plateNumber.value.toPlainBody(), remarks.value.toPlainBody(),
            imagePart("image", uriToFile(context, imageUri.value!!)),
            imagePart("orocr", uriToFile(context, orcrUri.value!!)),
            availSticker.value.toPlainBody()
        )
        // Reached only when the request returns without throwing.
        Toast.makeText(context, "Vehicle registered successfully", Toast.LENGTH_SHORT).show()
        // Leaving the page does not skip the finally block, which still clears the form and lowers
        // the dialog flag.
        onBackClick(nav)
    } catch (e: Exception) {
        // Every exception lands here, including a null Uri hitting !!. It is logged and shown in a
        // toast, not rethrown.
        Log.e("VEHICLE_REGISTRATION", "Error registering vehicle", e)
        Toast.makeText(context, "Error registering vehicle", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on every path, so the form is empty the next time the dialog opens. availSticker is
        // not reset and keeps its value.
        imageUri.value = null
        orcrUri.value = null
        make.value = ""
        model.value = ""
        year.value = ""
        plateNumber.value = ""
        remarks.value = ""
        showRegisterDialog.value = false
        submitBtnText.value = "Submit"
    }
}
