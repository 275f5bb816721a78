/*
 * Renders the phone layout of the gate pass list for one property: an outlined button that opens
 * the create page, then a body showing a spinner, an empty message or a scrolling list of cards.
 * The class holds no state of its own; the caller owns the snapshot list and loading flag, and
 * since both are Compose snapshot state, changing them elsewhere recomposes this view.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.CreateGatePassPageDestination
import net.lorrodor.cyneria.dataclasses.GatePassResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

internal class GatePassPageMobileViewContent(
    private val navigator: DestinationsNavigator,
    private val propertyUuid: String,
    private val theme: PropertyColors,
    private val gatepasses: SnapshotStateList<GatePassResponse>,
    private val isLoading: MutableState<Boolean>
) {

    /**
     * Called like a composable function with the scaffold's padding, so the outer screen decides
     * the insets.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Padding is applied twice: first the scaffold insets, then a fixed 16dp margin inside
        // them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The property id is passed on so the new gate pass is created for the same property
            // this list shows.
            Button(
                onClick = { navigator.navigate(CreateGatePassPageDestination(propertyUuid)) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                ),
                border = BorderStroke(1.dp, theme.primary),
                content = {
                    Text(text = "Create New GatePass")
                }
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Order matters: loading is checked first, so the spinner replaces the list even if it
            // still holds older passes, and the empty message shows only once loading is false.
            when {
                isLoading.value -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = theme.primary)
                }
                gatepasses.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "No Gate Passes Found", color = Color.Gray)
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // No key is given, so rows are tracked by their position in the list.
                    items(gatepasses) { gatepass ->
                        GatePassCard(gatepass)
                    }
                }
            }
        }
    }
}
