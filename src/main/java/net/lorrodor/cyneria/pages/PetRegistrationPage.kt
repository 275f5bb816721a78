/*
 * Builds the pet registration screen for a property in two Compose layouts, chosen by window
 * width, and each layout keeps its own copy of the same form state and runs the same flow. On
 * entry each layout loads the property's pet guidelines. fetchPetGuidelines gets a storage path,
 * downloadFile saves that file into the cache, and PdfBitmapConverter turns it into page bitmaps.
 * The pages show in an overlay above the form, with a spinner while loading and an error card when
 * loading fails. The text fields and two image pickers fill remembered state, and the submit
 * button hands it all to submitPetRegistration, which posts it through RetrofitInstance.pet and
 * then opens the success page. The submit label doubles as a busy flag: while it reads
 * "Submitting" the button is disabled, and a failure sets it back to "Submit".
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.utils.imagePart
import net.lorrodor.cyneria.utils.toPlainBody
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import okhttp3.OkHttpClient
import okhttp3.Request

// Chooses between the mobile and tablet layouts of the pet registration page from the window width.
@Composable
fun PetRegistrationPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    // When isHorizontal is true the tablet view is used. Each view remembers its own state, so if
    // the width class flips, the other view is composed fresh: its fields start empty and its
    // guideline load runs again.
    if (ResposiveController.isHorizontal(windowSize))
        PetRegistrationPageTabletView(authViewModel, nav, propertyUuid)
    else
        PetRegistrationPageMobileView(authViewModel, nav, propertyUuid)
}

// Mobile layout: registration form, upload buttons, guideline overlay and submit action.
@Composable
fun PetRegistrationPageMobileView(authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String) {
    // The Context is read here during composition because the coroutine code below and
    // submitPetRegistration run outside composition. They still need it for the cache directory,
    // Retrofit, PdfBitmapConverter and the toast.
    val context = LocalContext.current
    // theme.primary colours every field border, label, cursor and button on this page.
    val theme = SubdomainColors.getTheme(context)
    // authUser is collected as state, and the submit lambda is rebuilt on each recomposition, so a
    // click passes the latest user. A null user is sent as a tenant with empty uuids by
    // submitPetRegistration.
    val authUser by authViewModel.user.collectAsState()
    // This scope belongs to the composition, so leaving the page cancels a submission still in
    // progress.
    val scope = rememberCoroutineScope()

    val fieldSpacing = 12.dp
    val backgroundColor = Color(0xFFF9F7FB)

    // Each field starts as an empty string and nothing checks it before submit, so whatever text
    // is present, empty or not, is sent as it is.
    var petName by remember { mutableStateOf("") }
    var petBreed by remember { mutableStateOf("") }
    var petType by remember { mutableStateOf("") }
    var petSize by remember { mutableStateOf("") }
    var petWeight by remember { mutableStateOf("") }
    var petColor by remember { mutableStateOf("") }
    var petGender by remember { mutableStateOf("") }
    var petAmount by remember { mutableStateOf("") }

    // A null Uri means no picture was chosen, and submitPetRegistration then leaves that part out
    // of the request.
    var petImageUri by remember { mutableStateOf<Uri?>(null) }
    var petCertUri by remember { mutableStateOf<Uri?>(null) }

    // GetContent delivers null when the picker is cancelled, and the callback stores it.
    // Cancelling therefore clears an earlier pick and the button label goes back to the upload
    // text.
    val launcherPet = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> petImageUri = uri }

    val launcherCert = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> petCertUri = uri }

    // This label text is also the busy flag: the submit button is enabled only while the value is
    // not "Submitting".
    val submitBtnText = remember { mutableStateOf("Submit") }
    // The overlay cards get the state holders themselves, so their close buttons can hide it.
    val showOverlayState = remember { mutableStateOf(false) }
    // The overlay shows the pages card when this list is non-empty, the error card when errorState
    // is non-null, and otherwise the spinner.
    val bitmapsState = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // These delegates read and write the same holders passed to the overlay cards, so a change
    // made by either side is seen by both.
    var showOverlay by showOverlayState
    var bitmaps by bitmapsState
    var error by errorState

    // Keyed on propertyUuid, so the load runs when the view enters composition and is cancelled
    // and restarted if the property changes. The state is reset first so a previous property's
    // pages or error never show, and the overlay opens on the spinner.
    LaunchedEffect(propertyUuid) {
        showOverlay = true
        bitmaps = emptyList()
        error = null

        try {
            // Any exception from the property lookup falls to the catch below. The user then sees
            // "Failed to load pet guidelines." rather than "No guidelines found.".
            val guidelines = withContext(Dispatchers.IO) {
                fetchPetGuidelines(context, propertyUuid)
            }
            // A null or blank path, such as "" or "  ", ends the effect early with a message and
            // skips the download. showOverlay is already true, so the error card shows.
            if (guidelines.isNullOrBlank()) {
                error = "No guidelines found."
                return@LaunchedEffect
            }

            // The cache file name is fixed, so each load overwrites the file written by the
            // previous one.
            val localFile = File(context.cacheDir, "pet_guidelines_temp")
            // The stored path is appended as it is; for example "pets/rules.pdf" gives BASE_DOMAIN
            // followed by "/storage/pets/rules.pdf".
            val urlString = "${RetrofitInstance.BASE_DOMAIN}/storage/$guidelines"
            withContext(Dispatchers.IO) {
                downloadFile(urlString, localFile)
            }

            // The converter takes a Uri, so the downloaded cache file is wrapped as a file Uri.
            val uri = Uri.fromFile(localFile)
            val converter = PdfBitmapConverter(context)
            val pages = converter.uriToBitmaps(uri)

            // An empty page list is turned into a thrown IOException. The single catch below then
            // sets the same error text as a failed fetch or download.
            if (pages.isNotEmpty()) {
                bitmaps = pages
            } else {

                throw IOException("Failed to read PDF or Image")
            }
        } catch (e: Exception) {
            // The full exception goes only to the log; the overlay shows a generic message.
            Log.e("PET_GUIDELINES","Error loading pet guidelines", e)
            error = "Failed to load pet guidelines."
        }
    }

    // The first TopBar lambda opens PetPageDestination and the trailing one opens
    // ProfilePageDestination, both for the same propertyUuid.
    Scaffold(
        topBar = {
            TopBar(
                {
                    nav.navigate(
                        PetPageDestination(propertyUuid)
                    )
                },
                "Pet Registration"
            ) {
                nav.navigate(
                    ProfilePageDestination(propertyUuid)
                )
            }
        },
        containerColor = backgroundColor,
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The Scaffold insets and then 16dp of padding are applied before verticalScroll, so
            // the whole form scrolls inside the padded area. spacedBy puts fieldSpacing between
            // each pair of children.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
                    .background(backgroundColor)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(fieldSpacing),
                horizontalAlignment = Alignment.Start
            ) {

                // Only Pet Name sets maxLines = 1; the other fields may grow to several lines.
                OutlinedTextField(
                    value = petName,
                    onValueChange = { petName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Name") },
                    maxLines = 1,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                // The fields go Name, Type, Breed, Size, Weight, Colour, Gender. That is also the
                // order in which submitPetRegistration takes them by position, so any reordering
                // there must keep the pairs matched.
                OutlinedTextField(
                    value = petType,
                    onValueChange = { petType = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Type") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petBreed,
                    onValueChange = { petBreed = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Breed") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petSize,
                    onValueChange = { petSize = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Size") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                // The number keyboard only changes the keyboard that is shown. Any text that ends
                // up in the field, pasted or typed, is kept and sent as a string.
                OutlinedTextField(
                    value = petWeight,
                    onValueChange = { petWeight = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Weight") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petColor,
                    onValueChange = { petColor = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Color") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petGender,
                    onValueChange = { petGender = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Gender") },
                     colors = OutlinedTextFieldDefaults.colors(
                         focusedTextColor = Color.Black,
                         unfocusedTextColor = Color.Black,
                         focusedBorderColor = theme.primary,
                         unfocusedBorderColor = theme.primary,
                         cursorColor = theme.primary,
                         focusedLabelColor = theme.primary,
                         unfocusedLabelColor = theme.primary
                     )
                )

                // Picking only stores the returned Uri. The content is read into a file later,
                // inside submitPetRegistration.
                Button(
                    onClick = { launcherPet.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(2.dp, theme.primary)
                ) {

                    // The label switches to the tick text as soon as petImageUri is non-null.
                    PetImageLabel(petImageUri)
                }

                Button(
                    onClick = { launcherCert.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(2.dp, theme.primary)
                ) {
                    PetCertLabel(petCertUri)
                }

                // Each click starts a new coroutine in scope. Only the enabled check on the label
                // stands between clicks and repeated posts.
                Button(
                    onClick = {
                        scope.launch {
                            // The lambda captures this composition's values, which reflect the
                            // latest typed text, and passes the label state holder itself so the
                            // call can change the button.
                            submitPetRegistration(
                                context, propertyUuid, nav, submitBtnText, authUser, petImageUri, petCertUri,
                                petName, petType, petBreed, petSize, petWeight, petColor, petGender, petAmount
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = submitBtnText.value != "Submitting",
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    // SubmitLabel reads the state value itself, so it shows "Submit" or
                    // "Submitting" as the call sets it.
                    SubmitLabel(submitBtnText)
                }
            }

            // The overlay is the Box's last child, so it draws over the form until showOverlay
            // turns false.
            if (showOverlay) {
                // The background alpha 0xBF is 191 out of 255, about 75% opaque black, which dims
                // the form behind the card.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xBF000000)),
                    contentAlignment = Alignment.Center
                ) {
                    // Pages take priority over an error. With no pages and no error the load is
                    // still running, so the spinner shows.
                    if (bitmaps.isNotEmpty()) {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(0.9f)
                                .wrapContentHeight(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                        ) {
                            // with makes the object returned by OverlayBitmapsContent the
                            // receiver, and invoke() is called on it inside the Card. It receives
                            // the state holders themselves so it can change them.
                            with(OverlayBitmapsContent(theme, bitmapsState, showOverlayState)) { invoke() }
                        }
                    } else if (error != null) {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(0.8f)
                                .wrapContentHeight(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                        ) {
                            with(OverlayErrorContent(theme, errorState, showOverlayState)) { invoke() }
                        }
                    } else {
                        // The spinner is the state between the reset at the start of the effect
                        // and a result being set.
                        CircularProgressIndicator(
                            modifier = Modifier.size(64.dp),
                            color = theme.primary
                        )
                    }
                }
            }
        }
    }
}

// Part of the pet registration tablet screen: it lays out the form fields, the
// guideline overlay and the submit and image buttons, and loads the guidelines.
@Composable
fun PetRegistrationPageTabletView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    // The tablet view repeats the mobile logic with its own remembered state, so any change to the
    // load or submit flow has to be made in both views.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // user is kept as a State and read as user.value inside the click, so the value current at
    // click time is sent.
    val user = authViewModel.user.collectAsState()
    val scope = rememberCoroutineScope()
    val backgroundColor = Color(0xFFF9F7FB)

    // The holders are kept as MutableState objects and read through .value instead of delegates;
    // the values and their defaults match the mobile view.
    val petName = remember { mutableStateOf("") }
    val petBreed = remember { mutableStateOf("") }
    val petType = remember { mutableStateOf("") }
    val petSize = remember { mutableStateOf("") }
    val petWeight = remember { mutableStateOf("") }
    val petColor = remember { mutableStateOf("") }
    val petGender = remember { mutableStateOf("") }
    val petAmount = remember { mutableStateOf("") }
    val petImageUri = remember { mutableStateOf<Uri?>(null) }
    val petCertUri = remember { mutableStateOf<Uri?>(null) }

    // A cancelled pick delivers null here too, which clears petImageUri and resets the label.
    val petImageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
            petImageUri.value = it
        }

    val petCertLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
            petCertUri.value = it
        }

    val submitBtnText = remember { mutableStateOf("Submit") }

    val showOverlay = remember { mutableStateOf(false) }
    val overlayBitmaps = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val overlayError = remember { mutableStateOf<String?>(null) }

    // This is the same guideline load as in the mobile view: it resets, fetches, downloads,
    // converts, and sets pages or an error, writing to the same cache file name.
    LaunchedEffect(propertyUuid) {
        showOverlay.value = true
        overlayBitmaps.value = emptyList()
        overlayError.value = null

        try {
            val petGuidelines = withContext(Dispatchers.IO) {
                fetchPetGuidelines(context, propertyUuid)
            }
            if (petGuidelines.isNullOrBlank()) {
                overlayError.value = "No guidelines found."
                return@LaunchedEffect
            }
            val file = File(context.cacheDir, "pet_guidelines_temp")
            // It builds the same URL as the mobile view, BASE_DOMAIN + "/storage/" + path, with
            // the path appended as it is.
            val fullUrl = RetrofitInstance.BASE_DOMAIN + "/storage/" + petGuidelines
            withContext(Dispatchers.IO) {
                downloadFile(fullUrl, file)
            }
            val uri = Uri.fromFile(file)
            val converter = PdfBitmapConverter(context)
            val bitmaps = converter.uriToBitmaps(uri)
            // No pages counts as a failure, so the catch below reports it the same way as a
            // network error.
            if (bitmaps.isEmpty()) {
                throw IOException("Failed to read PDF or Image")
            }
            overlayBitmaps.value = bitmaps
        } catch (e: Exception) {
            Log.e(
                "PET_GUIDELINES",
                "Error loading pet guidelines",
                e
            )
            overlayError.value = "Failed to load pet guidelines."
        }
    }

    // The back lambda opens PetPageDestination, and the named onProfile lambda opens
    // ProfilePageDestination.
    Scaffold(
        topBar = {
            TopBar(
                {
                    nav.navigate(
                        PetPageDestination(propertyUuid)
                    )
                },
                "Pet Registration",
                onProfile = {
                    nav.navigate(
                        ProfilePageDestination(propertyUuid)
                    )
                }
            )
        },
        containerColor = backgroundColor
    ) { padding ->

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The layout order matches the mobile form: insets, then 16dp padding, then scroll,
            // with 12dp between children.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .background(backgroundColor)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(
                    value = petName.value,
                    onValueChange = { petName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Name") },
                    maxLines = 1,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petType.value,
                    onValueChange = { petType.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Type") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petBreed.value,
                    onValueChange = { petBreed.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Breed") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petSize.value,
                    onValueChange = { petSize.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Size") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petWeight.value,
                    onValueChange = { petWeight.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Weight") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    ),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petColor.value,
                    onValueChange = { petColor.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Color") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petGender.value,
                    onValueChange = { petGender.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pet Gender") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        cursorColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                // Pet Image Picker
                Button(
                    onClick = {
                        petImageLauncher.launch(
                            "image/*"
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(2.dp, theme.primary),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = theme.primary
                    )
                ) {
                    // These strings repeat the ones in PetImageLabel, so a wording change must be
                    // made in both places.
                    Text(
                        text = when {
                            petImageUri.value != null -> "✓ Pet Image Uploaded"

                            else -> "Upload Pet Image (Optional)"
                        }
                    )
                }

                // Pet Certificate Picker
                Button(
                    onClick = {
                        petCertLauncher.launch(
                            "image/*"
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(2.dp, theme.primary),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = theme.primary
                    )
                ) {
                    // The strings repeat PetCertLabel's and follow petCertUri the same way.
                    Text(
                        text = when {
                            petCertUri.value != null -> "✓ Pet Certificate Uploaded"

                            else -> "Upload Pet Certificate (Optional)"
                        }
                    )
                }

                // Submit Button
                Button(
                    onClick = {
                        scope.launch {

                            // The field values are read when the click runs; the button text state
                            // itself is passed so the submission can update the label. petAmount
                            // has no field on this screen and is sent as its initial empty string.
                            submitPetRegistration(
                                context,
                                propertyUuid,
                                nav,
                                submitBtnText,
                                user.value,
                                petImageUri.value,
                                petCertUri.value,
                                petName.value,
                                petType.value,
                                petBreed.value,
                                petSize.value,
                                petWeight.value,
                                petColor.value,
                                petGender.value,
                                petAmount.value
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = submitBtnText.value != "Submitting",
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    // The text reads submitBtnText directly, so it shows "Submitting" while the
                    // post runs and "Submit" again after a failure.
                    Text(
                        text = submitBtnText.value
                    )
                }
            }

            // The overlay is the Box's last child, so it draws over the form. It stays until
            // OverlayBitmapsContent or OverlayErrorContent clears showOverlay.
            if (showOverlay.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xBF000000)),
                    contentAlignment = Alignment.Center
                ) {
                    // when takes the first matching branch, so pages win over an error, and with
                    // neither the spinner shows.
                    when {
                        overlayBitmaps.value.isNotEmpty() -> {
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .wrapContentHeight(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color.White
                                ),
                                elevation = CardDefaults.cardElevation(8.dp)
                            ) {
                                // The overlay gets overlayBitmaps and showOverlay as holders, not
                                // values, so it can change them.
                                with(OverlayBitmapsContent(
                                    theme,
                                    overlayBitmaps,
                                    showOverlay
                                )) { invoke() }
                            }
                        }

                        overlayError.value != null -> {
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth(0.8f)
                                    .wrapContentHeight(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color.White
                                ),
                                elevation = CardDefaults.cardElevation(8.dp)
                            ) {
                                // The error card gets the holders for overlayError and
                                // showOverlay.
                                with(OverlayErrorContent(
                                    theme,
                                    overlayError,
                                    showOverlay
                                )) { invoke() }
                            }
                        }

                        else -> {
                            // This spinner shows while the load is running, before pages or an
                            // error are set.
                            CircularProgressIndicator(
                                modifier = Modifier.size(64.dp),
                                color = theme.primary
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The property's pet guidelines file as a storage-relative path, or null when it has none.
 */
internal suspend fun fetchPetGuidelines(context: Context, propertyUuid: String): String? =
    RetrofitInstance.property(context).getPropertyInfo(propertyUuid).pet_guidelines_attachment

/**
 * Fetches url without the app's token (storage files are public) and writes the body to file. A
 * non-2xx status throws IOException.
 */
internal fun downloadFile(url: String, file: File) {
    // Each call builds a new OkHttpClient and runs the request synchronously with execute(), which
    // blocks the calling thread, so both callers run it on Dispatchers.IO. use closes the response
    // even when the status check throws; for example a 404 throws IOException("HTTP 404").
    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
        // The body is copied into the file, and outputStream replaces any earlier contents. Both
        // streams are closed by use. When the body is null, nothing is written.
        resp.body?.byteStream()?.use { input -> file.outputStream().use { input.copyTo(it) } }
    }
}

/**
 * Posts the form with registerPet, as owner when role_id is "7" and as tenant otherwise, then
 * opens the success page that returns to the pet list. A picture that was not picked is left out.
 * A failure is logged and toasted, and the button returns to "Submit".
 */
internal suspend fun submitPetRegistration(
    context: Context, propertyUuid: String, nav: DestinationsNavigator, submitBtnText: MutableState<String>,
    user: User?, petImageUri: Uri?, petCertUri: Uri?, petName: String, petType: String, petBreed: String,
    petSize: String, petWeight: String, petColor: String, petGender: String, petAmount: String
) {
    // The label is set before the request, so the button is disabled while the request runs. On
    // success the label is left as it is because the page navigates away.
    submitBtnText.value = "Submitting"
    try {
        // The arguments are positional. The first is "owner" only when role_id equals "7"; any
        // other value, or a null user, gives "tenant". Missing tenant_uuid or owner_uuid is sent
        // as an empty part through orEmpty. propertyUuid goes in both as a plain argument and as a
        // text part. uriToFile runs while the arguments are built, so a failure reading a picked
        // picture throws before the post and lands in the catch.
        RetrofitInstance.pet(context).registerPet(
            if (user?.role_id == "7") "owner" else "tenant", propertyUuid,
            petName.toPlainBody(), user?.tenant_uuid.orEmpty().toPlainBody(), user?.owner_uuid.orEmpty().toPlainBody(),
            "".toPlainBody(), petType.toPlainBody(), petBreed.toPlainBody(), petSize.toPlainBody(),
            petWeight.toPlainBody(), propertyUuid.toPlainBody(), petColor.toPlainBody(), petGender.toPlainBody(),
            petAmount.toPlainBody(),
            petImageUri?.let { imagePart("image", uriToFile(context, it)) },
            petCertUri?.let { imagePart("vaccination_cert", uriToFile(context, it)) }
        )
        // Navigation happens only after registerPet returns without throwing. returnDestination is
        // passed as the plain string "PetPage".
        nav.navigate(
            ActionSuccessPageDestination(
                title = "Registration Successful",
                message = "Your pet registration has been submitted and is now under review.",
                propertyUuid = propertyUuid,
                returnDestination = "PetPage"
            )
        )
    } catch (e: Exception) {
        // The catch covers reading the pictures, the post and the navigation, and all of them get
        // the same log entry and toast.
        Log.e("PET_REGISTRATION", "Error registering pet", e)
        Toast.makeText(context, "Failed to register pet", Toast.LENGTH_SHORT).show()
        // Resetting the label re-enables the button. The entered values stay in the form, so the
        // user can retry without typing again.
        submitBtnText.value = "Submit"
    }
}

/**
 * Used by the mobile view; the tick text shows as soon as a picture Uri is held, before anything
 * is uploaded.
 */
@Composable
private fun PetImageLabel(petImageUri: Uri?) {
    Text(if (petImageUri != null) "✓ Pet Image Uploaded" else "Upload Pet Image (Optional)")
}

/**
 * Used by the mobile view for the certificate button, switching on whether petCertUri is null.
 */
@Composable
private fun PetCertLabel(petCertUri: Uri?) {
    Text(if (petCertUri != null) "✓ Pet Certificate Uploaded" else "Upload Pet Certificate (Optional)")
}

/**
 * It takes the state holder rather than a String and reads its value itself when it composes.
 */
@Composable
private fun SubmitLabel(submitBtnText: MutableState<String>) {
    Text(submitBtnText.value)
}
