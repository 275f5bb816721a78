package net.lorrodor.cyneria.pages

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Picks the mobile or tablet layout from the window width and shows the chosen one.
@Composable
fun CreateGatePassPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    // windowSize only picks the branch and is not passed on. When the width class changes, Compose
    // leaves one branch for the other, so state remembered inside the previous view is dropped.
    if (!ResposiveController.isHorizontal(windowSize)) {
        // Render mobile view
        CreateGatePassPageMobileView(
            nav = nav,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
        )
    } else {
        // Render tablet/landscape view
        CreateGatePassPageTabletView(
            nav = nav,
            authViewModel = authViewModel,
            propertyUuid = propertyUuid
        )
    }
}
