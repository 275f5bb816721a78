package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

@Composable
@Destination<RootGraph>
fun PetRegistrationPage(authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String) {
    val context = LocalContext.current
    // At 600dp or wider the tablet layout is used; a configuration change recomposes this and can
    // switch layouts.
    val isTablet = LocalConfiguration.current.screenWidthDp >= 600
    val theme = SubdomainColors.getTheme(context)

    // Both layouts take the same arguments, so switching layouts does not change what is loaded or
    // submitted.
    if (isTablet) {
        PetRegistrationPageTabletView(authViewModel, nav, propertyUuid)
    } else {
        PetRegistrationPageMobileView(authViewModel, nav, propertyUuid)
    }

}

// Mobile layout: registration form, upload buttons, guideline overlay and submit action.
@Composable
fun PetRegistrationPageMobileView(authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Collected as state so the submit click reads the current user, not the one from first
    // composition.
    val authUser by authViewModel.user.collectAsState()
    val scope = rememberCoroutineScope()

    val fieldSpacing = 12.dp
    // The same tint is used for the scaffold container and the form column so the two surfaces
    // match.
    val backgroundColor = Color(0xFFF9F7FB)

    // Every field starts empty; remember keeps values across recompositions but not when the
    // activity is recreated.
    var petName by remember { mutableStateOf("") }
    var petBreed by remember { mutableStateOf("") }
    var petType by remember { mutableStateOf("") }
    var petSize by remember { mutableStateOf("") }
    var petWeight by remember { mutableStateOf("") }
    var petColor by remember { mutableStateOf("") }
    var petGender by remember { mutableStateOf("") }
    var petAmount by remember { mutableStateOf("") }

    var petImageUri by remember { mutableStateOf<Uri?>(null) }
    var petCertUri by remember { mutableStateOf<Uri?>(null) }

    // GetContent returns null when the picker is cancelled, and that null replaces any earlier
    // selection.
    val launcherPet = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> petImageUri = uri }

    val launcherCert = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> petCertUri = uri }

    var submitBtnText by remember { mutableStateOf("Submit") }
    var showOverlay by remember { mutableStateOf(false) }
    var bitmaps by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on propertyUuid, so a new property cancels any running load and starts again, while
    // recompositions alone never refetch.
    LaunchedEffect(propertyUuid) {
        // Resetting here hides pages or an error left from a previous property, so the overlay
        // shows the spinner until this load ends.
        showOverlay = true
        bitmaps = emptyList()
        error = null

        try {
            // The guideline lookup and the download run on the IO dispatcher to keep network work
            // off the main thread.
            val guidelines = withContext(Dispatchers.IO) {
                fetchPetGuidelines(context, propertyUuid)
            }
            // A null or blank path ends the load with an error message and no download; the
            // overlay stays up and shows the error card.
            if (guidelines.isNullOrBlank()) {
                error = "No guidelines found."
                return@LaunchedEffect
            }

            // One fixed cache file name, so each load overwrites the file from the last one.
            val localFile = File(context.cacheDir, "pet_guidelines_temp")
            // The fetched value is a storage-relative path joined under /storage/ on the base
            // domain, e.g. "pets/rules.pdf" becomes "<BASE_DOMAIN>/storage/pets/rules.pdf".
            val urlString = "${RetrofitInstance.BASE_DOMAIN}/storage/$guidelines"
            withContext(Dispatchers.IO) {
                downloadFile(urlString, localFile)
            }

            val uri = Uri.fromFile(localFile)
            val converter = PdfBitmapConverter(context)
            val pages = converter.uriToBitmaps(uri)

            if (pages.isNotEmpty()) {
                bitmaps = pages
            } else {

                // An empty page list is thrown as an error so it reaches the same catch, and the
                // same message, as a failed fetch or download.
                throw IOException("Failed to read PDF or Image")
            }
        } catch (e: Exception) {
            Log.e("PET_GUIDELINES","Error loading pet guidelines", e)
            error = "Failed to load pet guidelines."
        }
    }

    // The first TopBar action goes to the pet page and the trailing lambda to the profile page,
    // both for the same property.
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
            // The scaffold padding is applied before the 16dp margin so content clears the top
            // bar, and the scroll comes last so the whole form scrolls as one.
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

                // Only the name field is limited to one line; the others can wrap.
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

                // The number keyboard is only an input hint; the weight is still kept and
                // submitted as free text.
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

                Button(
                    onClick = { launcherPet.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(2.dp, theme.primary)
                ) {

                    PetImageLabel(petImageUri)
                }

                // The certificate picker also takes only image content types.
                Button(
                    onClick = { launcherCert.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(2.dp, theme.primary)
                ) {
                    PetCertLabel(petCertUri)
                }

                // The submission runs in this composition's scope, so it is cancelled if the page
                // leaves composition.
                Button(
                    onClick = {
                        scope.launch {
                            submitPetRegistration(
                                context, propertyUuid, nav, submitBtnText, authUser, petImageUri, petCertUri,
                                petName, petType, petBreed, petSize, petWeight, petColor, petGender, petAmount
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = submitBtnText != "Submitting",
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    SubmitLabel(submitBtnText)
                }
            }

            // Drawn after the Column inside the same Box, so it covers the form and takes touches
            // while shown.
            if (showOverlay) {
                // Alpha 0xBF is 191 of 255, about 75% opaque black.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xBF000000)),
                    contentAlignment = Alignment.Center
                ) {
                    // Pages take priority over an error; with neither set the load is still
                    // running, so the spinner shows.
                    if (bitmaps.isNotEmpty()) {
                        // The guideline card is wider than the error card, 0.9 against 0.8 of the
                        // screen width.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth(0.9f)
                                .wrapContentHeight(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                        ) {
                            GuidelinesCardContent(theme, bitmaps, showOverlay)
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
                            GuidelinesErrorContent(theme, error, showOverlay)
                        }
                    } else {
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
