/*
 * Lists the concerns for one property and lets the user acknowledge those not yet acknowledged.
 * ConcernPage holds the page state and reloads it through loadConcerns whenever the property, the
 * user or the dialog flag changes. It then hands the data to ConcernList for display. Choosing
 * Acknowledge on a card stores that concern and opens a dialog whose content and submit handler
 * come from ConcernSurfaceContent and concernRemarkHandler.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.CreateConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.getSubcategoryName
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * The user's concerns; an unacknowledged one opens the remarks dialog. The concerns listed are
 * those of the owner ownerUuid.
 */
@Composable
fun ConcernPage(
    model: AuthViewModel,
    windowSizeClass: WindowWidthSizeClass,
    destinationsNavigator: DestinationsNavigator,
    propertyid: String,
    ownerUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Kept as a State object rather than a delegated value, so it can be passed on to loadConcerns
    // and the remark handler, while user.value serves as an effect key.
    val user = model.user.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val concerns = remember { mutableStateOf<List<ConcernResponse>>(emptyList()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val subcategories = remember { mutableStateOf<Map<Int, Subcategory>>(emptyMap()) }
    // Starts true, so the first frame shows the spinner rather than the empty message.
    val isLoading = remember { mutableStateOf(true) }
    // Remembered at page level and handed to the dialog content, so this state is not discarded
    // when the dialog leaves composition.
    val remarksText = remember { mutableStateOf("") }
    val showRemarksDialog = remember { mutableStateOf(false) }
    val selectedConcern = remember { mutableStateOf<ConcernResponse?>(null) }

    // Loads again when the remarks dialog closes, so an acknowledged one shows its remarks.
    LaunchedEffect(propertyid, user.value, showRemarksDialog.value) {
        loadConcerns(context, propertyid, ownerUuid, user, concerns, errorMessage, subcategories, isLoading)
    }

    // TopBar is called positionally: the first lambda is onBack, which goes to the property's home
    // page, and the trailing lambda is onProfile.
    Scaffold(
        topBar = {
            TopBar(
                { destinationsNavigator.navigate(HomePageDestination(propertyid)) },
                "Concerns"
            ) {
                destinationsNavigator.navigate(ProfilePageDestination(propertyid))
            }
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        ConcernList(
            Modifier.padding(innerPadding), theme, "Create Concern", concerns.value, subcategories.value,
            isLoading.value, errorMessage.value, if (ResposiveController.isHorizontal(windowSizeClass)) 2 else 1,
            { destinationsNavigator.navigate(CreateConcernPageDestination(propertyid)) }
        ) {
            // Both writes land before the next recomposition, so the dialog check below sees the
            // concern and the flag together.
            selectedConcern.value = it
            showRemarksDialog.value = true
        }
    }

    // Copied to a local so the null check below can smart-cast it; the State's value property
    // cannot be smart-cast directly.
    val concern = selectedConcern.value
    if (showRemarksDialog.value && concern != null) {
        // Dismissing only clears the flag. selectedConcern keeps the last concern until another
        // card replaces it.
        Dialog(onDismissRequest = { showRemarksDialog.value = false }) {
            // ConcernSurfaceContent returns a composable lambda, which is invoked at once. The
            // remark handler is rebuilt on each recomposition for the current concern and user.
            ConcernSurfaceContent(
                theme, remarksText, coroutineScope,
                concernRemarkHandler(coroutineScope, context, propertyid, concern, user), showRemarksDialog
            )()
        }
    }
}

/**
 * The list shared by the concern and service request pages: the create button, then one card per
 * concern with its subcategory name.
 */
@Composable
internal fun ConcernList(
    modifier: Modifier,
    theme: PropertyColors,
    createLabel: String,
    concerns: List<ConcernResponse>,
    subcategories: Map<Int, Subcategory>,
    isLoading: Boolean,
    errorMessage: String?,
    columns: Int,
    onCreate: () -> Unit,
    onRemarks: (ConcernResponse) -> Unit
) {
    // Uses the modifier passed in, so the Scaffold's inner padding is applied before this column's
    // own 16 dp.
    Column(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OutlinedButton(
            onClick = onCreate,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
            border = BorderStroke(1.dp, theme.primary)
        ) {
            Text(createLabel)
        }
        when {
            // Loading is checked first, so a spinner replaces the list even when earlier concerns
            // are present. The error text shows only when the list is empty, and No Records Found
            // shows when there is no error either.
            isLoading -> CircularProgressIndicator(color = theme.primary, modifier = Modifier.align(Alignment.CenterHorizontally))
            concerns.isEmpty() -> Text(errorMessage ?: "No Records Found", color = Color.Gray)
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(concerns) { concern ->
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // A null subject falls back to the reference number, so every card has
                            // a title.
                            Text(concern.subject ?: concern.reference_no, color = Color.Black, fontWeight = FontWeight.SemiBold)
                            Text("Reference No: ${concern.reference_no}", color = Color.Black)
                            // The subcategory map is looked up by id first. When the id is missing
                            // from the map, the name comes from the concern itself through
                            // getSubcategoryName.
                            Text(
                                "Category: ${subcategories[concern.subcategory_id]?.subcategory ?: concern.getSubcategoryName()}",
                                color = Color.Black
                            )
                            Text(concern.concern, color = Color.DarkGray)
                            Text("Filed: ${DateTimeUtils.formatReadableDateTime(concern.created_at)}", color = Color.DarkGray)
                            Text(concern.status, color = theme.primary, fontWeight = FontWeight.SemiBold)
                            // Only the exact string 1 counts as acknowledged and shows the
                            // remarks. Any other value shows the Acknowledge button.
                            if (concern.acknowledge_flag == "1") {
                                Text("Remarks: ${concern.remarks}", color = Color.Black)
                            } else {
                                OutlinedButton(
                                    onClick = { onRemarks(concern) },
                                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                                    border = BorderStroke(1.dp, theme.primary)
                                ) {
                                    Text("Acknowledge")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
