package net.lorrodor.cyneria.pages

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Picks the mobile or tablet layout of the create service request page from the window width.
@Composable
fun CreateServiceRequestPage(authViewModel: AuthViewModel, windowSize: WindowWidthSizeClass, nav: DestinationsNavigator, propertyUuid: String){
    val isHorizontal = ResposiveController.isHorizontal(window = windowSize)
    // Every width that isHorizontal rejects gets the mobile view, and both views receive the same
    // three arguments, so switching layouts drops no state.
    if(!isHorizontal){
        CreateServiceRequestPageMobileView(authViewModel = authViewModel, nav = nav, propertyUuid = propertyUuid)
    }else{
        CreateServiceRequestPageTabletView(authViewModel = authViewModel, nav = nav, propertyUuid = propertyUuid)
    }
}
