package net.lorrodor.cyneria.pages

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Chooses between the mobile and tablet layouts of the pet registration page from the window width.
@Composable
fun PetRegistrationPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    // Both layouts get identical arguments, and the choice is re-evaluated on recomposition, so a
    // new width class can swap layouts while running.
    if (ResposiveController.isHorizontal(windowSize))
        PetRegistrationPageTabletView(authViewModel, nav, propertyUuid)
    else
        PetRegistrationPageMobileView(authViewModel, nav, propertyUuid)
}
