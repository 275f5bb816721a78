/*
 * Collects a work permit application and sends it to the server as a multipart upload.
 * CreateWorkpermitPage holds every form value as remembered Compose state. When authentication
 * changes it fetches the concern subcategories and the deed-of-sale units for the property, then
 * hands that state and the file-picker launchers to CreateWorkpermitPagerContent, which lays out a
 * five-page pager. submitWorkpermit takes the same state holders, copies each picked document Uri
 * into a cache file with uriToFile, and posts text fields as plain bodies, lists as JSON strings
 * and files as form-data parts. WorkPermitDatePicker keeps a caller-owned yyyy-MM-dd string in
 * step with a Material3 date picker shown in a popup.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.google.gson.Gson
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.dataclasses.Equipment
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.WorkPermitRequest
import net.lorrodor.cyneria.dataclasses.WorkPermitWorker
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.toPlainBody
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Copies the content behind a Uri into a new file in the cache directory so multipart parts can be
 * built from a File. Throws IllegalArgumentException when the resolver returns no stream; inside
 * submitWorkpermit that lands in its catch block and shows the failure toast. Because filePart
 * uses file.name, the uploaded filename is this temp name with its .tmp extension, not the picked
 * document's display name.
 */
fun uriToFile(context: Context, uri: Uri): File {
    val inputStream = context.contentResolver.openInputStream(uri)
        ?: throw IllegalArgumentException("Cannot open URI: $uri")

    // createTempFile inserts a unique middle part, so converting the same Uri twice, or several
    // drawings at once, yields distinct files.
    val tempFile = File.createTempFile("upload_", ".tmp", context.cacheDir)

    // Both streams are closed by use even if copyTo throws, and the output is closed before the
    // file is returned, so the bytes are flushed when the upload reads it.
    inputStream.use { input ->
        tempFile.outputStream().use { output ->
            input.copyTo(output)
        }
    }

    return tempFile
}

/**
 * Builds a WorkPermitRequest from the form, posts it with createWorkPermit and opens the success
 * page. A failure is logged and toasted, and the button returns to "Submit".
 */
internal suspend fun submitWorkpermit(
    personnelList: SnapshotStateList<WorkPermitWorker>,
    context: Context,
    startDateState: MutableState<String>,
    endDateState: MutableState<String>,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>,
    selectedUnit: MutableState<DeedOfSale?>,
    drawingUris: MutableState<List<Uri>>,
    leaseUri: MutableState<Uri?>,
    timelineUri: MutableState<Uri?>,
    user: State<User?>,
    workCategory: MutableState<String>,
    authorizeRepresentative: MutableState<String>,
    contactPerson: MutableState<String>,
    concernSubcategory: MutableState<Int>,
    applicantName: MutableState<String>,
    applicantNumber: MutableState<String>,
    equipmentList: MutableState<List<Equipment>>
) {
    // Set before any file copying so the button shows progress at once; the success path changes
    // it to "Submitted" and any caught Exception resets it to "Submit".
    submitBtnText.value = "Submitting"
    try {
        // userType is "owner" only when role_id is exactly "7", so a null user is sent as
        // "tenant". No selected unit gives an empty deedOfSaleUuid, and contractUuid is always
        // empty. Every Uri is copied to a file here, before any network call, so one unreadable
        // document stops the submission without contacting the server.
        val request = WorkPermitRequest(
            propertyUuid = propertyUuid,
            userType = if (user.value?.role_id == "7") "owner" else "tenant",
            deedOfSaleUuid = selectedUnit.value?.uuid ?: "",
            contractUuid = "",
            workCategory = workCategory.value,
            authorizeRepresentative = authorizeRepresentative.value,
            contactPerson = contactPerson.value,
            concernSubcategoryId = concernSubcategory.value,
            startDate = startDateState.value,
            endDate = endDateState.value,
            name = applicantName.value,
            mobileNumber = applicantNumber.value,
            timeline = timelineUri.value?.let { uriToFile(context, it) },
            drawings = drawingUris.value.map { uriToFile(context, it) },
            lease = leaseUri.value?.let { uriToFile(context, it) },
            personnel = personnelList.toList(),
            equipment = equipmentList.value
        )
        // Wraps a File as a form-data part under the given field name with a generic binary media
        // type. Field names such as drawing[] are reused, giving one part per file in the list.
        val filePart = { name: String, file: File ->
            MultipartBody.Part.createFormData(name, file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        }
        // userType and propertyUuid are passed as plain strings, and the other scalars pass
        // through toPlainBody. Personnel is reduced to JSON objects holding only name and
        // scope_of_work, while each worker's valid_id file goes as its own valid_id[] part in the
        // same order as that array. Lease and timeline parts are null when nothing was picked.
        RetrofitInstance.workpermit(context).createWorkPermit(
            request.userType, request.propertyUuid,
            request.deedOfSaleUuid.toPlainBody(), request.contractUuid.toPlainBody(),
            request.workCategory.toPlainBody(), request.authorizeRepresentative.toPlainBody(),
            request.contactPerson.toPlainBody(), request.concernSubcategoryId.toPlainBody(),
            request.startDate.toPlainBody(), request.endDate.toPlainBody(),
            request.name.toPlainBody(), request.mobileNumber.toPlainBody(),
            documents = request.drawings.map { filePart("drawing[]", it) },
            leaseContract = request.lease?.let { filePart("lease", it) },
            personnel = Gson().toJson(request.personnel.map { mapOf("name" to it.name, "scope_of_work" to it.scope_of_work) }).toPlainBody(),
            personnelValidIds = request.personnel.map { filePart("valid_id[]", it.valid_id) },
            equipments = Gson().toJson(request.equipment).toPlainBody(),
            txtFile = request.timeline?.let { filePart("timeline", it) }
        )
        // Reached only when createWorkPermit returns without throwing; its return value is not
        // examined here.
        submitBtnText.value = "Submitted"
        nav.navigate(
            ActionSuccessPageDestination(
                title = "Submission Successful",
                message = "Your work permit has been submitted and is now under review.",
                propertyUuid = propertyUuid,
                returnDestination = "WorkPermitPage"
            )
        )
    } catch (e: Exception) {
        // Any Exception from copying files, building parts, the network call or navigation ends
        // here. The log keeps the stack trace, while the toast stays generic.
        Log.e("WORKPERMIT_SUBMIT", "Error submitting work permit", e)
        Toast.makeText(context, "Failed to submit work permit", Toast.LENGTH_SHORT).show()
        // Restores the idle label so the user can try again with the same form state.
        submitBtnText.value = "Submit"
    }
}

/**
 * Navigation destination for the form. propertyUuid scopes both the unit lookup and the
 * submission, and it is passed on when navigating back to the permit list or to the profile.
 */
@Destination
@Composable
fun CreateWorkpermitPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Kept as a State object as well as a delegated value, because the State itself is passed
    // down, and reading it later gives the user current at that moment.
    val userState = authViewModel.user.collectAsState()
    val user by userState
    val isAuthed by authViewModel.isAuthenticated.collectAsState()

    // Recomputed only when user changes. A null user also counts as a tenant, because null != "7".
    val isTenant: Boolean = remember(user) { user?.role_id != "7" }

    // Pager parent State
    val pagerState = rememberPagerState(initialPage = 0) { 5 }

    // -----------------------------
    // INPUT DATA
    // -----------------------------

    // -------Basic Info
    val workCategory = remember { mutableStateOf("") }
    val expandedWorkCategory = remember { mutableStateOf(false) }
    val workCategories = listOf("Minor", "Major")
    val authorizeRepresentative = remember { mutableStateOf("") }
    val contactPerson = remember { mutableStateOf("") }
    // Holds the chosen subcategory id. It stays 0 until the fetch sets it to the first option's
    // id.
    val concernSubcategory = remember { mutableStateOf(0) }
    val expandedSubcategory = remember { mutableStateOf(false) }
    val subcategoryOptions = remember { mutableStateListOf<Subcategory>() }

    // Filled by the deed-of-sale fetch below; selectedUnit stays null until the user picks one,
    // and that becomes an empty deedOfSaleUuid on submit.
    val userUnits = remember { mutableStateListOf<DeedOfSale>() }
    val selectedUnit = remember { mutableStateOf<DeedOfSale?>(null) }
    val expandedUnit = remember { mutableStateOf(false) }
    var selectedTimelineUri by remember { mutableStateOf<Uri?>(null) }

    // Date Picker
    val startDateState = remember {
        mutableStateOf("")
    }
    val endDateState = remember {
        mutableStateOf("")
    }

    // -------Personnel
    val applicantName = remember { mutableStateOf("") }
    val applicantNumber = remember { mutableStateOf("") }
    // A SnapshotStateList, so adding or removing workers recomposes the list. personnelName,
    // personnelScope and personnelValidIdUri hold the entry being typed before it becomes a
    // WorkPermitWorker.
    val personnelList = remember { mutableStateListOf<WorkPermitWorker>() }
    val personnelName = remember { mutableStateOf("") }
    val personnelScope = remember { mutableStateOf("") }
    val personnelValidIdUri = remember { mutableStateOf<Uri?>(null) }

    // GetContent returns null when the picker is cancelled, so cancelling clears any ID image
    // picked earlier.
    val personnelIdLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        personnelValidIdUri.value = uri
    }

    // -------Equipment
    val equipmentList = remember { mutableStateOf<List<Equipment>>(mutableListOf()) }
    val tempEquipName = remember { mutableStateOf("") }
    val tempEquipModel = remember { mutableStateOf("") }
    val tempRemarks = remember { mutableStateOf("") }

    // -------Required Documents
    val drawingUris = remember { mutableStateOf(emptyList<Uri>()) }
    val leaseUri = remember { mutableStateOf<Uri?>(null) }
    val timelineUri = remember { mutableStateOf<Uri?>(null) }

    // Launchers
    val timelineLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        timelineUri.value = uri
    }

    val drawingLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        drawingUris.value = uris
    }
    val leaseLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        leaseUri.value = uri
    }

    // -----------------------------
    // API Status
    // -----------------------------
    val submitBtnText = remember { mutableStateOf("Submit") }

    // Bound to this composition, so a coroutine started from it, such as a submission, is
    // cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed only on isAuthed. It runs on first composition and again when that flag changes, but
    // not when user alone changes; user is read as it is when the effect starts.
    LaunchedEffect(isAuthed) {

        try {
            if (isAuthed == true && user != null) {
                val subcategoryService = RetrofitInstance.subcategory(context)
                val subcategoryResponse = subcategoryService.getSubCategory()

                // Safely add data to SnapshotStateList (main thread)
                subcategoryOptions.clear()
                // A null response is treated as empty. Clearing first keeps options from repeating
                // when the effect runs again.
                subcategoryOptions.addAll(subcategoryResponse ?: emptyList())
                if (subcategoryOptions.isNotEmpty()) {
                    // Defaults to the first option so a form submitted without opening the
                    // dropdown still sends a real id. With options ids 4 and 9, for example, the
                    // value becomes 4 instead of 0.
                    concernSubcategory.value = subcategoryOptions[0].id
                }

                if(user!!.role_id=="7"){

                }
            }
        } catch (e: Exception) {
            Log.e("fetch_error", e.message ?: "")
        }

        // Same owner rule as in submitWorkpermit: only role_id "7" is "owner".
        val getType = if(user?.role_id=="7"){"owner"}else{"tenant"}

        // This fetch runs even when not authenticated or when user is null; then owner_uuid is
        // passed as "" and the type falls back to "tenant".
        try{
            val deedOfSaleServices = RetrofitInstance.deedofsale(context)
            val deedofsaleResponse = deedOfSaleServices.getDeedOfSale(getType,propertyUuid,user?.owner_uuid ?: "",null)
            // Cleared only after getDeedOfSale returns, so a failed call leaves the units from the
            // previous run in place.
            userUnits.clear()
            Log.d("DEED OF SALES RESPONSE",deedofsaleResponse.toString())
            userUnits.addAll(deedofsaleResponse)
        }catch (e: Exception){
            Log.e("DEED_OF_SALE_ERROR",e.toString())
        }



    }


    // ===============================
    // UI
    // ===============================

    Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    nav.navigate(
                        WorkpermitPageDestination(
                            propertyUuid,
                        )
                    )
                },
                title = "Create Work Permit",
                onProfile = {
                    nav.navigate(
                        ProfilePageDestination(
                            propertyUuid
                        )
                    )
                }
            )
        },
        containerColor = Color.White
    ) { padding ->
        // The five-step pager and its Back / Next / Submit row fill the scaffold body.
        CreateWorkpermitPagerContent(
            pagerState, theme, userUnits, workCategories, subcategoryOptions, selectedUnit, expandedUnit,
            workCategory, expandedWorkCategory, concernSubcategory, expandedSubcategory, authorizeRepresentative,
            contactPerson, startDateState, endDateState,
            Ref.ObjectRef<ManagedActivityResultLauncher<String, Uri?>>().apply { element = timelineLauncher },
            timelineUri, tempEquipName, tempEquipModel, tempRemarks, equipmentList, applicantName, applicantNumber,
            drawingLauncher, isTenant, leaseLauncher, personnelIdLauncher, context, drawingUris, personnelName,
            personnelScope, personnelValidIdUri, personnelList, scope, userState, propertyUuid, nav, submitBtnText, leaseUri
        )(padding)
    }

}

/**
 * A date field bound to dateState. The button shows the stored string, or the label when it is
 * blank, and opens a popup picker. Each selection is written back at once with no confirm step,
 * and dismissing the popup just hides it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkPermitDatePicker(
    label: String,
    dateState: MutableState<String>,
    primaryColor: Color,
    modifier: Modifier = Modifier
) {
    // Plain remember, so an open picker closes after a configuration change.
    var showDatePicker by remember { mutableStateOf(false) }

    // State for the DatePicker, with no initial selection.
    val datePickerState = rememberDatePickerState()

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    // Prefill the picker from the current date string when it opens
    LaunchedEffect(showDatePicker) {
        // If the dialog is shown AND we have parsed a valid date AND the state doesn't already have a value
        if (showDatePicker && dateState.value.isNotBlank() && datePickerState.selectedDateMillis == null) {
            // Parsing in UTC turns a stored day into midnight UTC of that day, the form DatePicker
            // uses for selectedDateMillis, so the same day is highlighted.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
            val date = formatter.parse(dateState.value)
            if (date != null) {
                datePickerState.selectedDateMillis = date.time
            }
        }
    }

    // Writes each picked day back to dateState as yyyy-MM-dd; the picker's millis are UTC midnight.
    LaunchedEffect(datePickerState.selectedDateMillis) {
        // Null until a day is chosen, so a blank field stays blank. The prefill above also fires
        // this effect and writes the same string back.
        datePickerState.selectedDateMillis?.let {
            dateState.value = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))
        }
    }

    // Read from the shared state, so an outside change to dateState also updates the button text.
    val displayDate = dateState.value

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedButton(
            onClick = { showDatePicker = true },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            border = BorderStroke(1.dp, Color.LightGray),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = Color.White,
                contentColor = theme.primary
            ),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A blank value shows the label in the theme colour as a placeholder, and a chosen
                // date is shown in black.
                Text(
                    text = if (displayDate.isBlank()) label else displayDate,
                    color = if (displayDate.isBlank()) theme.primary else Color.Black,
                    fontSize = 16.sp
                )
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = "Select Date",
                    tint = theme.primary
                )
            }
        }

        // The popup is composed only while the flag is set. datePickerState is remembered outside
        // it, so reopening shows the last selection, and the prefill is skipped because
        // selectedDateMillis is already set.
        if (showDatePicker) {
            Popup(
                alignment = Alignment.Center,
                onDismissRequest = { showDatePicker = false },
                properties = PopupProperties(focusable = true)
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Picker'ı tutacak bir yüzey
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth(0.95f)
                            .wrapContentHeight(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.surface,
                        tonalElevation = 8.dp
                    ) {
                        // A tap here sets datePickerState.selectedDateMillis; the effect keyed on
                        // that value copies it into dateState.
                        DatePicker(
                            state = datePickerState,
                        )
                    }
                }
            }
        }
    }
}
