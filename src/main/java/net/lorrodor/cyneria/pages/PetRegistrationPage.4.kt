package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.PdfBitmapConverter
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Part of the pet registration tablet screen: it lays out the form fields, the
// guideline overlay and the submit and image buttons, and loads the guidelines.
@Composable
fun PetRegistrationPageTabletView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Kept as State rather than read once, so the submit call sees the latest user.
    val user = authViewModel.user.collectAsState()
    val scope = rememberCoroutineScope()
    val backgroundColor = Color(0xFFF9F7FB)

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

    val petImageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {
            // GetContent hands back null when the picker is cancelled, so cancelling clears any
            // earlier pick instead of keeping it.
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

    // Reruns whenever propertyUuid changes. The three resets come first so the previous property's
    // pages or error never show while the new load runs. With no bitmaps and no error, the overlay
    // shows the spinner.
    LaunchedEffect(propertyUuid) {
        showOverlay.value = true
        overlayBitmaps.value = emptyList()
        overlayError.value = null

        try {
            // The lookup and the download are moved to the IO dispatcher. The effect's own
            // coroutine runs on the main thread.
            val petGuidelines = withContext(Dispatchers.IO) {
                petGuidelinesFor(context, propertyUuid)
            }
            // A null or blank path is not treated as an exception. It only sets the message and
            // returns, so the overlay stays up and shows the error card with the same dismiss path
            // as a failure.
            if (petGuidelines.isNullOrBlank()) {
                overlayError.value = "No guidelines found."
                return@LaunchedEffect
            }
            // Every load writes to this one fixed cache file, so each run overwrites the last
            // download.
            val file = File(context.cacheDir, "pet_guidelines_temp")
            // For a returned path such as "pets/rules.pdf", this becomes BASE_DOMAIN +
            // "/storage/pets/rules.pdf". The stored value must be a relative path with no leading
            // slash, or the URL gets a double slash.
            val fullUrl = RetrofitInstance.BASE_DOMAIN + "/storage/" + petGuidelines
            withContext(Dispatchers.IO) {
                downloadGuidelineFile(fullUrl, file)
            }
            val uri = Uri.fromFile(file)
            val converter = PdfBitmapConverter(context)
            val bitmaps = converter.uriToBitmaps(uri)
            // An empty page list is thrown here so it falls into the shared catch and the user
            // sees the same failure message as a download error.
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

    Scaffold(
        topBar = {
            TopBar(
                {
                    nav.navigate(
                        PetPageDestination(propertyUuid)
                    )
                },
                "Pet Registration",
                navClick = {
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
                // Only the name is limited to one line. The other fields may wrap.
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

                // The Number keyboard is only an input hint. The value stays a free-form String
                // and is not checked here.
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

                            // The state holders themselves are passed, not their values, so the
                            // submission reads whatever the fields hold when it runs and can
                            // update the button label. petAmount has no field on this screen and
                            // is sent as its initial empty string.
                            submitPetForm(
                                context,
                                propertyUuid,
                                nav,
                                submitBtnText,
                                user,
                                petImageUri,
                                petCertUri,
                                petName,
                                petType,
                                petBreed,
                                petSize,
                                petWeight,
                                petColor,
                                petGender,
                                petAmount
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
                    Text(
                        text = submitBtnText.value
                    )
                }
            }

            // The overlay is the Box's last child, so it draws over the form. It stays until
            // guidelineBitmapsContent or guidelineErrorContent clears showOverlay.
            if (showOverlay.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xBF000000)),
                    contentAlignment = Alignment.Center
                ) {
                    // The branch order matters. Loaded pages win over an error, and the spinner
                    // shows only while neither is set, which is the state the effect resets to at
                    // the start of each load.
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
                                guidelineBitmapsContent(
                                    theme,
                                    overlayBitmaps,
                                    showOverlay
                                )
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
                                guidelineErrorContent(
                                    theme,
                                    overlayError,
                                    showOverlay
                                )
                            }
                        }

                        else -> {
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
