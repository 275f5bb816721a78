package net.lorrodor.cyneria.pages

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Picks the mobile or tablet layout from the window width.
@Composable
fun BillsPage(
    nav: DestinationsNavigator,
    windowSize: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String,
) {
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    // Both layouts get the same navigator, view model and property id, so a new parameter must go
    // to both calls.
    if (!isHorizontal) {
        BillsPageMobileView(nav, authViewModel, propertyUuid)
    } else {
        BillsPageTabletView(nav, authViewModel, propertyUuid)
    }
}
