package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.dataclasses.Unit
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorCreateRequest
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Holds state owned by the caller; it renders from that state and writes changes back into it.
 */
internal class CreateVisitorPageMobileViewContent(
    private val unitsOption: SnapshotStateList<Unit>,
    private val theme: PropertyColors,
    private val visitors: SnapshotStateList<VisitorCreateRequest>,
    private val scope: CoroutineScope,
    private val userState: State<User?>,
    private val context: Context,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val selectedUnitUuidState: MutableState<String?>,
    private val expandedUnitState: MutableState<Boolean>,
    private val fileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedVisitorIndexState: MutableIntState,
    private val submitBtnTextState: MutableState<String>
) {
    @Composable
    fun invoke(paddingValues: PaddingValues) {
        // Main container with scroll
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Unit selection dropdown
            val selectedUnitName =
                unitsOption.find { it.unit_uuid == selectedUnitUuidState.value }?.unit
                    ?: "Select Unit"
            val expandedUnit = expandedUnitState.value
            // Remembered without keys; it reads the state when called, so it flips the current
            // value rather than a captured one.
            val onExpandedUnitChange = remember {
                {
                    expandedUnitState.value = !expandedUnitState.value
                    // Written as kotlin.Unit because this file imports a data class named Unit,
                    // which a bare Unit would refer to.
                    kotlin.Unit
                }
            }
            // Matches by display name, so the first unit with that name wins; if none matches, the
            // selection becomes null and the field shows "Select Unit".
            val onUnitSelected = remember {
                { unitName: String ->
                    val selectedUnit = unitsOption.find { it.unit == unitName }
                    selectedUnitUuidState.value = selectedUnit?.unit_uuid
                    expandedUnitState.value = false
                    kotlin.Unit
                }
            }
            DropdownField(
                label = "Select a Unit",
                selectedItem = selectedUnitName,
                expanded = expandedUnit,
                onExpandedChange = onExpandedUnitChange,
                items = unitsOption.map { it.unit },
                onItemSelected = onUnitSelected,
                theme.primary
            )
            // Add Visitor Button
            val addVisitor = remember {
                {
                    // Adds an empty request, which shows up as a new card below.
                    visitors.add(VisitorCreateRequest())
                    kotlin.Unit
                }
            }
            Button(
                onClick = addVisitor,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                content = `ComposableSingletons$CreateVisitorPageKt`.INSTANCE.`getLambda_1$app_debug`(),
            )
            // Reading the snapshot list here makes this block recompose when visitors are added or
            // removed, and each card gets its current position as its index.
            visitors.forEachIndexed { index, visitor ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(
                            0xFFF7F7F7
                        )
                    ),
                ) {
                    VisitorCardContent(
                        index = index,
                        visitor = visitor,
                        fileLauncher,
                        visitors,
                        selectedVisitorIndexState
                    )
                }
            }
            // Submit Button
            val submitBtnText = submitBtnTextState.value != "Submitting"
            // Keyed only on the stable inputs; visitors and the unit selection are passed as state
            // holders, so the cached lambda still submits their values as they are at click time.
            val onSubmitVisitors = remember(
                scope,
                userState,
                context,
                propertyUuid,
                nav
            ) {
                {
                    // Runs in the caller's scope, so cancelling that scope also cancels a
                    // submission in progress.
                    scope.launch {
                        submitVisitors(
                            visitors,
                            context,
                            propertyUuid,
                            nav,
                            submitBtnTextState,
                            userState,
                            selectedUnitUuidState
                        )
                    }
                    kotlin.Unit
                }
            }
            // Disabled only while the label text is exactly "Submitting"; any other text leaves it
            // enabled.
            Button(
                onClick = onSubmitVisitors,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                content = `ComposableSingletons$CreateVisitorPageKt`.INSTANCE.`getLambda_11$app_debug`(),
                enabled = submitBtnText,
            )
        }
    }
}
