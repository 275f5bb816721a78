package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.io.copyTo
import kotlin.io.use
import kotlin.text.isBlank
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.dataclasses.Equipment
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Copies the content behind uri into a new file under cacheDir and returns it; nothing here
 * deletes that file.
 */
fun uriToFile(context: Context, uri: Uri): File {
    // A null stream from the resolver becomes IllegalArgumentException instead of an empty file.
    val inputStream = context.contentResolver.openInputStream(uri)
        ?: throw IllegalArgumentException("Cannot open URI: $uri")

    // Created before copying, so if the copy throws, an empty or partial file stays in cacheDir;
    // use closes both streams either way.
    val tempFile = File.createTempFile("upload_", ".tmp", context.cacheDir)

    inputStream.use { input ->
        tempFile.outputStream().use { output ->
            input.copyTo(output)
        }
    }

    return tempFile
}

@Destination<RootGraph>
@Composable
fun CreateWorkpermitPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()

    // True for every role except "7", including while user is still null.
    val isTenant: Boolean = remember(user) { user?.role_id != "7" }

    // Pager parent State
    val pagerState = rememberPagerState(initialPage = 0) { 5 }

    // -----------------------------
    // INPUT DATA
    // -----------------------------

    // -------Basic Info
    var workCategory by remember { mutableStateOf("") }
    var expandedWorkCategory by remember { mutableStateOf(false) }
    val workCategories = listOf("Minor", "Major")
    var authorizeRepresentative by remember { mutableStateOf("") }
    var contactPerson by remember { mutableStateOf("") }
    var concernSubcategory by remember { mutableStateOf(0) }
    var expandedSubcategory by remember { mutableStateOf(false) }
    // Snapshot lists, so clear and add recompose readers without reassigning the variable.
    val subcategoryOptions = remember { mutableStateListOf<Subcategory>() }

    val userUnits = remember { mutableStateListOf<DeedOfSale>() }
    var selectedUnit by remember { mutableStateOf<DeedOfSale?>(null) }
    var expandedUnit by remember { mutableStateOf(false) }
    var selectedTimelineUri by remember { mutableStateOf<Uri?>(null) }

    // Date Picker
    val startDateState = remember {
        mutableStateOf("")
    }
    val endDateState = remember {
        mutableStateOf("")
    }

    // -------Personnel
    var applicantName by remember { mutableStateOf("") }
    var applicantNumber by remember { mutableStateOf("") }
    val personnelList = remember { mutableStateListOf<Equipment>() }
    var personnelName by remember { mutableStateOf("") }
    var personnelScope by remember { mutableStateOf("") }
    var personnelValidIdUri by remember { mutableStateOf<Uri?>(null) }

    // GetContent returns null when the picker is cancelled, which clears any earlier choice; the
    // timeline and lease launchers behave the same way.
    val personnelIdLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        personnelValidIdUri = uri
    }

    // -------Equipment
    var equipmentList by remember { mutableStateOf<List<Equipment>>(mutableListOf()) }
    var tempEquipName by remember { mutableStateOf("") }
    var tempEquipModel by remember { mutableStateOf("") }
    var tempRemarks by remember { mutableStateOf("") }

    // -------Required Documents
    var drawingUris by remember { mutableStateOf(emptyList<Uri>()) }
    var leaseUri by remember { mutableStateOf<Uri?>(null) }
    var timelineUri by remember { mutableStateOf<Uri?>(null) }

    // Launchers
    val timelineLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        timelineUri = uri
    }

    // A cancelled pick yields an empty list, and any pick replaces the earlier drawings rather
    // than adding to them.
    val drawingLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        drawingUris = uris
    }
    val leaseLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        leaseUri = uri
    }

    // -----------------------------
    // API Status
    // -----------------------------
    var submitBtnText by remember { mutableStateOf("Submit") }

    val scope = rememberCoroutineScope()

    // Keyed only on isAuthed, so both fetches rerun when the auth state changes; user is read as
    // it stands at that moment, and a change to user alone does not restart this block.
    LaunchedEffect(isAuthed) {

        try {
            if (isAuthed == true && user != null) {
                val subcategoryService = RetrofitInstance.subcategory(context)
                val subcategoryResponse = subcategoryService.getSubCategory()

                // Safely add data to SnapshotStateList (main thread)
                subcategoryOptions.clear()
                // A null response leaves the list empty. Otherwise the first entry's id becomes
                // the default, and with no entries concernSubcategory stays 0.
                subcategoryOptions.addAll(subcategoryResponse ?: emptyList())
                if (subcategoryOptions.isNotEmpty()) {
                    concernSubcategory = subcategoryOptions[0].id
                }

                if(user!!.role_id=="7"){

                }
            }
        } catch (e: Exception) {
            // A failed subcategory fetch is only logged, so the deed-of-sale fetch below still
            // runs.
            Log.e("fetch_error", e.message ?: "")
        }

        // Role "7" queries as "owner"; every other role, or a missing user, queries as "tenant",
        // matching isTenant above.
        val getType = if(user?.role_id=="7"){"owner"}else{"tenant"}

        // This fetch runs even when not authenticated or when user is null; then owner_uuid is
        // passed as null and the type falls back to "tenant".
        try{
            val deedOfSaleServices = RetrofitInstance.deedofsale(context)
            val deedofsaleResponse = deedOfSaleServices.getDeedOfSale(getType,propertyUuid,user?.owner_uuid,null)
            // Cleared only after the response arrives, so a failed call keeps the previous units
            // and a rerun replaces rather than appends.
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
                onBackClick = {
                    nav.navigate(
                        WorkpermitPageDestination(
                            propertyUuid,
                        )
                    )
                },
                title = "Create Work Permit",
                onActionClick = {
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
        Column(
            modifier = Modifier.padding(padding)
        ) {
            Text(
                text = "Create Work Permit",
                color = theme.primary
            )
        }
    }

}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkPermitDatePicker(
    label: String,
    dateState: MutableState<String>,
    primaryColor: Color,
    modifier: Modifier = Modifier
) {
    // Starts hidden; the button sets it true and only onDismissRequest sets it false.
    var showDatePicker by remember { mutableStateOf(false) }

    // State for the DatePicker, with no initial selection.
    val datePickerState = rememberDatePickerState()

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    // Prefill the picker from the current date string when it opens
    LaunchedEffect(showDatePicker) {
        // If the dialog is shown AND we have parsed a valid date AND the state doesn't already have a value
        if (showDatePicker && dateState.value.isNotBlank() && datePickerState.selectedDateMillis == null) {
            // dateState must be blank or in yyyy-MM-dd form; any other text makes parse throw
            // ParseException.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = formatter.parse(dateState.value)
            if (date != null) {
                // Runs at most once per picker state, since a non-null selection skips the prefill
                // on later openings.
                datePickerState.selectedDateMillis = date.time
            }
        }
    }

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
                // A blank dateState counts as no date chosen, so the label shows in the theme
                // colour instead.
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

        if (showDatePicker) {
            // Focusable so the popup receives back presses, which route to onDismissRequest;
            // dismissing only hides it and keeps the selection in datePickerState.
            val properties = PopupProperties(focusable = true)
            Popup(
                alignment = Alignment.Center,
                onDismissRequest = { showDatePicker = false },
                properties = properties
            ) {
                // The Box fills the popup and centres the Surface, which takes 95% of the width.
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
                        DatePicker(
                            state = datePickerState,
                        )
                    }
                }
            }
        }
    }
}
