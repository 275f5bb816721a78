/*
 * Loads one property's pets once authentication is known and keeps them in a snapshot list. The
 * page shows a spinner, an empty message or a card grid, in that order of precedence. The request
 * role is "owner" for role_id "7" and "tenant" otherwise, and it is sent together with
 * propertyUuid. The top bar and the register button pass propertyUuid on to the next page, and
 * PetCard draws each entry with a fallback for each missing field.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.PetRegistrationPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.PetResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Pets of the signed-in owner (role_id "7") or tenant for this property, with the way to register
 * a new one. Wide windows show the cards in two columns.
 */
@Destination
@Composable
fun PetPage(
    authViewModel: AuthViewModel,
    windowWidthSize: WindowWidthSizeClass,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // user is read inside the effect but is not one of its keys, so a change to the user alone
    // does not trigger a reload.
    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // mutableStateListOf lets clear and addAll recompose the grid without replacing the list
    // reference.
    val pets = remember { mutableStateListOf<PetResponse>() }
    // Starts as true, so the spinner is shown until the first load has finished.
    val isLoading = remember { mutableStateOf(true) }

    // As on the other list pages: nothing loads until authenticated, and a failure is only logged.
    LaunchedEffect(isAuthed) {
        // Returns before isLoading is touched, so while not authenticated the spinner keeps
        // showing.
        if (isAuthed != true || user == null) return@LaunchedEffect
        isLoading.value = true
        try {
            val response = RetrofitInstance.pet(context)
                .getPets(if (user?.role_id == "7") "owner" else "tenant", propertyUuid)
            // Clearing first means a reload replaces the entries instead of appending them again.
            pets.clear()
            pets.addAll(response)
        } catch (e: Exception) {
            // On failure the previous entries are kept and only a log line is written; if nothing
            // had loaded yet, "No Pets Found" appears once loading ends.
            Log.e("pet_error", e.message ?: "")
        } finally {
            // finally clears the flag whether the call returned or threw.
            isLoading.value = false
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigate(HomePageDestination(propertyUuid)) },
                title = "Pets",
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            OutlinedButton(
                onClick = { navigator.navigate(PetRegistrationPageDestination(propertyUuid)) },
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(1.dp, theme.primary),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary)
            ) {
                Text("Register a Pet")
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Loading takes priority over empty, so the empty message appears only after a load
            // has finished with no entries.
            when {
                isLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = theme.primary)
                }
                pets.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No Pets Found", color = Color.Gray)
                }
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(if (ResposiveController.isHorizontal(windowWidthSize)) 2 else 1),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No key is given, so cards are tracked by their position in the list.
                    items(pets) { pet -> PetCard(pet) }
                }
            }
        }
    }
}

/**
 * One pet: name, status (a null status reads as Pending), type and breed, gender and colour, and
 * the status of its registration bill.
 */
@Composable
private fun PetCard(pet: PetResponse) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(pet.name ?: "N/A", color = Color.Black, fontWeight = FontWeight.Bold)
                // Only the first character is capitalised, so "approved" becomes "Approved"; a
                // null status reads "Pending".
                Text(pet.status?.replaceFirstChar { it.uppercase() } ?: "Pending", color = theme.primary, fontWeight = FontWeight.Bold)
            }
            // Each missing part falls back on its own; for example, type "Dog" with a null breed
            // reads "Dog - N/A".
            Text("${pet.type ?: "N/A"} - ${pet.breed ?: "N/A"}", color = Color.Black)
            Text("${pet.gender ?: "N/A"} - ${pet.color ?: "N/A"}", color = Color.Gray)
            Text("Bill: ${pet.bill.status}", color = Color.Gray)
        }
    }
}
