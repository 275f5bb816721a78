/*
 * Copies the signed-in user into local editable states, lets each one be changed, and sends all of
 * them together through updateUser; nothing is saved field by field. An effect keyed on the user
 * flow refills the form whenever a new user value arrives. Sign Out signs out through the view
 * model and rebuilds the stack with Login as the only entry. The top bar's profile action does
 * nothing, and the bottom bar is passed "Profile" as its current item.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.NavGraphs
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.LoginPageDestination
import net.lorrodor.cyneria.components.BottomNavigationBar
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Shows the signed-in user's details for editing, saves them through AuthViewModel.updateUser
 * and signs out. The tablet layout only widens the side margins.
 */
@Composable
fun ProfilePage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val user by authViewModel.user.collectAsState()
    // Horizontal width classes get 120.dp side margins and others get 16.dp; the fields stay full
    // width inside those margins.
    val sidePadding = if (ResposiveController.isHorizontal(windowSize)) 120.dp else 16.dp

    // These states stay empty until the first non-null user arrives.
    val name = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val isInfoConfirmed = remember { mutableStateOf(false) }

    // Refilled whenever the user changes, e.g. after the refresh that follows a save.
    LaunchedEffect(user) {
        // A null user leaves the fields unchanged; a non-null one overwrites any unsaved edits.
        user?.let {
            name.value = it.name
            username.value = it.username
            email.value = it.email
            // A null mobile_number becomes an empty field, and Save then sends it as an empty
            // string.
            mobile.value = it.mobile_number.orEmpty()
            // Only 1 counts as confirmed; any other value leaves the box unchecked.
            isInfoConfirmed.value = it.is_info_confirmed == 1
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Profile",
                onProfile = { }
            )
        },
        bottomBar = {
            BottomNavigationBar(nav, "Profile", propertyUuid)
        },
        containerColor = Color(0xFFF5F5F5)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = sidePadding, vertical = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each pair of label and state drives one field, so adding a field means adding a pair
            // here and an argument to updateUser.
            listOf("Name" to name, "Username" to username, "Email" to email, "Mobile Number" to mobile).forEach { (label, field) ->
                OutlinedTextField(
                    value = field.value,
                    onValueChange = { field.value = it },
                    label = { Text(label) },
                    singleLine = true,
                    colors = outlinedColors(theme.primary),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = isInfoConfirmed.value,
                    onCheckedChange = { isInfoConfirmed.value = it },
                    colors = CheckboxDefaults.colors(checkedColor = theme.primary)
                )
                Text("I confirm that my information is correct", color = Color.Black)
            }
            Button(
                onClick = {
                    authViewModel.updateUser(
                        name.value,
                        mobile.value,
                        username.value,
                        email.value,
                        if (isInfoConfirmed.value) "1" else "0"
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                Text("Save", color = Color.White)
            }
            OutlinedButton(
                onClick = {
                    authViewModel.signOut()
                    nav.navigate(LoginPageDestination) {
                        // Same as the property page: nothing signed-in stays below Login.
                        popUpTo(NavGraphs.root.route) { inclusive = true }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Sign Out", color = theme.primary)
            }
        }
    }
}
