/*
 * Keeps the tablet pet registration form's state across recompositions, with the signed-in user
 * read from the auth view model.
 */
package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Tablet layout of the pet registration page; holds the state of its form fields,
// the image overlay and the submit button text.
@Composable
fun PetRegistrationPageTabletView(
    authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String,
) {

    // collectAsState subscribes to the view model's user flow, so each new value recomposes this
    // view.
    val user by authViewModel.user.collectAsState()

    // Each field starts empty and survives recomposition through remember, though not
    // configuration changes.
    var petName by remember { mutableStateOf("") }
    var petBreed by remember { mutableStateOf("") }
    var petType by remember { mutableStateOf("") }
    var petSize by remember { mutableStateOf("") }
    var petWeight by remember { mutableStateOf("") }
    var petColor by remember { mutableStateOf("") }
    var petGender by remember { mutableStateOf("") }
    var petAmount by remember { mutableStateOf("") }

    // Uri.EMPTY stands in for "no file chosen", keeping the state type non-null.
    var petImageUri by remember { mutableStateOf(Uri.EMPTY) }
    var petCertUri by remember { mutableStateOf(Uri.EMPTY) }

    var submitBtnText by remember { mutableStateOf("Submit") }

    var showOverlay by remember { mutableStateOf(false) }
    // The explicit type argument is needed because emptyList() alone cannot infer Bitmap.
    var overlayBitmaps by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var overlayError by remember { mutableStateOf("") }

}
