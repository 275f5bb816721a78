/*
 * Renders a screen for creating visitor entries for a property. The entry point forwards to a
 * single mobile layout. That layout keeps the form state in remembered Compose state and loads the
 * units the signed-in user may choose from once authentication is known. It then passes that
 * state, plus a file picker for an ID image, to a content composable drawn below a top bar. The
 * picker writes into whichever visitor the shared index points at, so the content must set that
 * index before launching it.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.VisitorCreateRequest
import net.lorrodor.cyneria.dataclasses.Unit
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

@Composable
fun CreateVisitorPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
){
    // Only the mobile layout exists, so every width class renders it
    CreateVisitorPageMobileView(nav, authViewModel, propertyUuid)
}


@Composable
fun CreateVisitorPageMobileView(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    val scope = rememberCoroutineScope()
    val userState = authViewModel.user.collectAsState()
    val user by userState
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // Filled only by the unit fetch; a successful fetch clears the list before refilling it.
    val unitsOption = remember { mutableStateListOf<Unit>() }
    val selectedUnitUuid = remember { mutableStateOf<String?>(null) }
    val expandedUnit = remember { mutableStateOf(false) }
    val submitBtnText = remember {mutableStateOf("Submit")}


    // Starts with one blank request, so index 0, the initial selected index, always points at a
    // visitor.
    val visitors = remember { mutableStateListOf(VisitorCreateRequest()) }

    val selectedVisitorIndex = remember { mutableIntStateOf(0) }

    val fileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // Replaces the element with a copy so the snapshot list sees a change and recomposes;
            // a null uri from a cancelled pick leaves the visitor untouched.
            visitors[selectedVisitorIndex.intValue] =
                visitors[selectedVisitorIndex.intValue].copy(validIdUri = uri)
        }
    }

    // Fetch Units
    LaunchedEffect(isAuthed) {
        // The effect is keyed on isAuthed, so the fetch reruns whenever that value changes;
        // comparing with true also skips null.
        if (isAuthed == true) {
            try {
                // A role_id of "7" requests owner units; any other id, or a null user, falls back
                // to tenant, so "3" gives "tenant".
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val response =
                    RetrofitInstance.units(context).getUnits(role, propertyUuid)
                unitsOption.clear()
                unitsOption.addAll(response)
                // An empty response leaves no unit selected (null).
                selectedUnitUuid.value = response.firstOrNull()?.unit_uuid
            } catch (error: Exception) {
                // On failure the earlier units and selection stay as they were, and the error is
                // only logged.
                Log.e("error", error.localizedMessage.toString())
            }
        }
    }

    // The content composable returns a lambda, which is invoked here with the scaffold padding so
    // the form clears the top bar.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid = propertyUuid)) },
                title = "Add Visitor",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid = propertyUuid)) },
            )
        },
        containerColor = Color.White,

        ) { paddingValues ->
        CreateVisitorPageMobileViewContent(
            unitsOption,
            theme,
            visitors,
            scope,
            userState,
            context,
            propertyUuid,
            nav,
            selectedUnitUuid,
            expandedUnit,
            fileLauncher,
            selectedVisitorIndex,
            submitBtnText
        ).invoke(paddingValues)
    }

}
