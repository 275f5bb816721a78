/*
 * Runs a single-screen form that reports a concern for one property. When a signed-in user
 * appears, it fetches the categories, the subcategories and the user's units, and it picks default
 * selections from them. Every field is kept in remembered Compose state. A press on submit runs
 * `sendConcern` in the screen's coroutine scope and uses the button label as the in-flight flag.
 * Only a successful response leaves the screen.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.cyneria.cyneria.destinations.destinations.ConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.ConcernCategory
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Files a concern under the "maintenance" category: unit, subcategory, subject, details, mobile
 * number, availability and an optional image. Success goes through ActionSuccessPage back to the
 * concern list.
 */
@Composable
fun CreateConcernPage(
    model: AuthViewModel,
    windowSizeClass: WindowWidthSizeClass,
    destinationsNavigator: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // This is collected as state, so the load effect below restarts whenever the user object
    // changes. It also lets the top bar's back action read the latest owner uuid.
    val user by model.user.collectAsState()
    val scope = rememberCoroutineScope()
    // These are snapshot state lists. Clearing and refilling them inside the effect recomposes the
    // dropdowns without replacing the list objects.
    val categories = remember { mutableStateListOf<ConcernCategory>() }
    val subcategories = remember { mutableStateListOf<Subcategory>() }
    val units = remember { mutableStateListOf<net.lorrodor.cyneria.dataclasses.Unit>() }
    var selectedUnit by remember { mutableStateOf<String?>(null) }
    var expandedUnit by remember { mutableStateOf(false) }
    // Zero means "no subcategory" here. It is also the value sent when a picked name matches
    // nothing.
    var subCategoryId by remember { mutableStateOf(0) }
    var expandedSubCategory by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    var details by remember { mutableStateOf("") }
    var mobileNumber by remember { mutableStateOf("") }
    var availability by remember { mutableStateOf("") }
    var imageUri by remember { mutableStateOf<Uri?>(null) }
    // The GetContent contract returns null when the picker is cancelled, so cancelling also clears
    // any image chosen earlier. The result replaces `imageUri`, and the attach button then shows
    // its last path segment.
    val imageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri = it }
    // The label doubles as the in-flight flag. The submit button is disabled while it reads
    // "Submitting".
    var submitBtnText by remember { mutableStateOf("Submit") }

    LaunchedEffect(user) {
        // With no user yet the effect does nothing. It runs again when `user` changes to a value.
        val current = user ?: return@LaunchedEffect
        // The calls run in order inside one try, so a failure stops every later step. For example,
        // if the subcategory call throws, the units are never fetched and `selectedUnit` stays
        // null, which keeps submit inert.
        try {
            // Each list is cleared before it is refilled, so a rerun for a new user replaces the
            // entries instead of appending duplicates.
            categories.clear()
            categories.addAll(RetrofitInstance.concernCategory(context).getConcernCategory())
            subcategories.clear()
            subcategories.addAll(RetrofitInstance.subcategory(context).getSubCategory())
            // This defaults to the first subcategory, or to 0 when the list is empty.
            subCategoryId = subcategories.firstOrNull()?.id ?: 0
            // A role string of "7" requests the "owner" list, and every other role requests
            // "tenant". Both are scoped to `propertyUuid`.
            val unitList = RetrofitInstance.units(context)
                .getUnits(if (current.role_id == "7") "owner" else "tenant", propertyUuid)
            units.clear()
            units.addAll(unitList)
            // This preselects the first unit with a non-blank name, which matches the entries the
            // unit dropdown offers. It is null when no unit qualifies.
            selectedUnit = unitList.firstOrNull { it.unit.isNotBlank() }?.unit_uuid
        } catch (e: Exception) {
            Log.e("fetch_error", e.message ?: "")
        }
    }
    // This is recomputed on every recomposition from the loaded categories. The match ignores
    // case, so "Maintenance" qualifies. With no match, or before loading, the value is 0, and that
    // 0 is what gets sent.
    val categoryId = categories.find { it.category.equals("maintenance", true) }?.id ?: 0

    Scaffold(
        topBar = {
            TopBar(
                { destinationsNavigator.navigate(ConcernPageDestination(propertyUuid, user?.owner_uuid ?: "")) },
                "Create Concern"
            ) {
                destinationsNavigator.navigate(ProfilePageDestination(propertyUuid))
            }
        },
        containerColor = Color.White
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(if (ResposiveController.isHorizontal(windowSizeClass)) 48.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The options are unit names with blanks removed. A pick maps the name back to the
            // first unit carrying it, so two units that share a name both resolve to the first
            // one's uuid.
            DropdownField(
                "Select a Unit", units.find { it.unit_uuid == selectedUnit }?.unit ?: "Select Unit", expandedUnit,
                { expandedUnit = !expandedUnit }, units.map { it.unit }.filter { it.isNotBlank() },
                { value -> selectedUnit = units.find { it.unit == value }?.unit_uuid; expandedUnit = false },
                theme.primary
            )
            // Selection goes by subcategory name. A name with no match sets the id to 0, and the
            // field then shows an empty string.
            DropdownField(
                "Category", subcategories.find { it.id == subCategoryId }?.subcategory ?: "", expandedSubCategory,
                { expandedSubCategory = !expandedSubCategory }, subcategories.map { it.subcategory },
                { value -> subCategoryId = subcategories.find { it.subcategory == value }?.id ?: 0; expandedSubCategory = false },
                theme.primary
            )
            OutlinedTextField(
                value = subject, onValueChange = { subject = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Subject") }, singleLine = true, colors = outlinedColors(theme.primary)
            )
            OutlinedTextField(
                value = details, onValueChange = { details = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                label = { Text("Concern Details") }, maxLines = 5, colors = outlinedColors(theme.primary)
            )
            // The numeric keyboard is only a hint. The text is not filtered and may be left empty.
            OutlinedTextField(
                value = mobileNumber, onValueChange = { mobileNumber = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Mobile Number") }, singleLine = true, colors = outlinedColors(theme.primary),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            DateTimePickerField("Availability", availability) { availability = it }
            OutlinedButton(
                onClick = { imageLauncher.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(1.dp, theme.primary)
            ) {
                Text(imageUri?.lastPathSegment ?: "Attach Image", color = theme.primary)
            }
            // A press with no unit, a blank subject or blank details does nothing and shows no
            // message. Mobile number, availability and image are optional.
            Button(
                onClick = {
                    if (selectedUnit != null && subject.isNotBlank() && details.isNotBlank()) scope.launch {
                        submitBtnText = "Submitting"
                        try {
                            // The fields are read when the coroutine runs, just after the press,
                            // and are passed in this order together with the computed
                            // `categoryId`.
                            val response = sendConcern(
                                context, user, propertyUuid, selectedUnit.orEmpty(), categoryId, subject,
                                details, mobileNumber, imageUri, subCategoryId, availability
                            )
                            // A response that is not successful neither navigates nor shows a
                            // message. The form stays filled and the label goes back to "Submit".
                            if (response.isSuccessful) destinationsNavigator.navigate(
                                ActionSuccessPageDestination(
                                    "Submission Successful", "Your concern has been submitted.", propertyUuid, "ConcernPage"
                                )
                            )
                        } catch (e: Exception) {
                            // Exceptions from the request are only logged. All the user sees is
                            // the label reverting.
                            Log.e("submit_error", e.message ?: "")
                        }
                        // This runs after a success, once navigation has been requested, and after
                        // a caught failure. Either way the button is enabled again.
                        submitBtnText = "Submit"
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = submitBtnText != "Submitting",
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                Text(submitBtnText)
            }
        }
    }
}
