/*
 * Shows the visitors of one property, picking a phone or tablet layout from the window width, and
 * also provides a date-and-time picker field and a PDF download helper. Each layout reads the user
 * and the authentication flag from AuthViewModel, fetches visitors once authenticated, and passes
 * the list, user state and error state to its content composable. DateTimePickerField opens a date
 * dialog, then a time dialog, and returns the choice as a "yyyy-MM-dd HH:mm" string through its
 * callback. savePdfToDownloadsMediaStore copies a response body into Downloads on the IO
 * dispatcher and reports the result in a Toast on the main thread.
 */
package net.lorrodor.cyneria.pages

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.widget.DatePicker
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.cyneria.cyneria.destinations.destinations.CreateVisitorPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.VisitorResponse
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import okhttp3.ResponseBody

/**
 * The route's propertyUuid goes unchanged to whichever layout is chosen and from there into every
 * navigation target and the visitor fetch.
 */
@Destination( route = "visitorpage/{propertyUuid}")
@Composable
fun VisitorPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    navigator: DestinationsNavigator,
    propertyUuid: String,
) {
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    // When ResposiveController reports a horizontal window the tablet view is used; otherwise the
    // mobile view is used.
    if (!isHorizontal) {
        VisitorPageMobileView(
            authViewModel, navigator,
            propertyUuid
        )
    } else {
        VisitorPageTabletView(
            authViewModel, navigator,
            propertyUuid
        )

    }

}

/**
 * Holds the page state for the phone layout: the visitor list, error message and user state live
 * here and are passed down to the content composable.
 */
@Composable
fun VisitorPageMobileView(
    authViewModel: AuthViewModel,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    val currentContext = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val theme = SubdomainColors.getTheme(currentContext)

    // The State object itself is passed to the content, so the content reads the latest user
    // rather than a copy taken when this composable ran.
    val userState = authViewModel.user.collectAsState()
    val user by userState
    val isAuthed by authViewModel.isAuthenticated.collectAsState()

    // The MutableState is passed down as well as read here, so an error set by the fetch below is
    // visible in the content.
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    // remember keeps the same list across recompositions, and the fetch replaces its contents in
    // place so observers recompose.
    val visitorList = remember { mutableStateListOf<VisitorResponse>() }
    val offWhite = Color(0xFFF5F5F5)
    val complaintList = remember { mutableStateListOf<Any>() }


    // Keyed on isAuthed, so the effect restarts whenever the flag changes; it only fetches when
    // the flag is true, and a false or null value leaves the list as it is.
    LaunchedEffect(isAuthed) {
        if (isAuthed == true) {
            try {
                // role_id "7" selects the owner path, e.g. ("owner", owner_uuid); any other value,
                // or a null user, gives ("tenant", tenant_uuid).
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val userUuid = if (user?.role_id == "7") user!!.owner_uuid else user?.tenant_uuid

                val response =
                    RetrofitInstance.visitor(currentContext).getVisitor(role, propertyUuid, userUuid)
                // Clearing first means a rerun after re-authentication replaces the list instead
                // of appending duplicates.
                visitorList.clear()
                visitorList.addAll(response)
                Log.d("visitor", response.toString())

            } catch (e: Exception) {
                // Any failure, network or parsing, ends up here; the list keeps whatever it held
                // before and only the message is set.
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error", errorMessage.toString())

            }


        }
    }

    // Back goes to the home page, the profile action to the profile page and the add button to the
    // create-visitor page, each with the same propertyUuid.
    Scaffold(
        topBar = {
            TopBar(
                title = "Visitors",
                onBack = { navigator.navigate(HomePageDestination(propertyUuid)) },
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    navigator.navigate(
                        CreateVisitorPageDestination(
                            propertyUuid
                        )
                    )
                },
                containerColor = theme.primary,
                contentColor = Color.White
            ) {
                Icon(Icons.Default.Add, contentDescription = "Add Visitor")
            }
        },
        containerColor = offWhite,
        content = { innerPadding ->
            VisitorPageMobileViewContent(
                innerPadding,
                visitorList,
                theme,
                coroutineScope,
                userState,
                currentContext,
                propertyUuid,
                errorMessageState,
            )
        }
    )
}

/**
 * Tablet layout: it has the same state, fetch and Scaffold as the mobile view, and only the
 * content composable differs.
 */
@Composable
fun VisitorPageTabletView(
    authViewModel: AuthViewModel,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    val currentContext = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val theme = SubdomainColors.getTheme(currentContext)

    val userState = authViewModel.user.collectAsState()
    val user by userState
    val isAuthed by authViewModel.isAuthenticated.collectAsState()

    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val visitorList = remember { mutableStateListOf<VisitorResponse>() }
    val offWhite = Color(0xFFF5F5F5)
    val complaintList = remember { mutableStateListOf<Any>() }


    LaunchedEffect(isAuthed) {
        if (isAuthed == true) {
            try {
                // Same role selection as the mobile view: "7" means owner with owner_uuid,
                // anything else means tenant with tenant_uuid.
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val userUuid = if (user?.role_id == "7") user!!.owner_uuid else user?.tenant_uuid

                val response =
                    RetrofitInstance.visitor(currentContext).getVisitor(role, propertyUuid, userUuid)
                // Replaces rather than appends, so a restarted effect does not duplicate entries.
                visitorList.clear()
                visitorList.addAll(response)
                Log.d("visitor", response.toString())

            } catch (e: Exception) {
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error", errorMessage.toString())

            }


        }
    }

    Scaffold(
        topBar = {
            TopBar(
                title = "Visitors",
                onBack = { navigator.navigate(HomePageDestination(propertyUuid)) },
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    navigator.navigate(
                        CreateVisitorPageDestination(
                            propertyUuid
                        )
                    )
                },
                containerColor = theme.primary,
                contentColor = Color.White
            ) {
                Icon(Icons.Default.Add, contentDescription = "Add Visitor")
            }
        },
        containerColor = offWhite,
        content = { innerPadding ->
            VisitorPageTabletContent(
                innerPadding,
                visitorList,
                theme,
                coroutineScope,
                userState,
                currentContext,
                propertyUuid,
                errorMessageState,
            )
        }
    )
}


/**
 * Button-style field whose text and colour depend on whether value is empty: empty shows a
 * placeholder in the theme's primary colour, otherwise the value in near-black.
 */
@Composable
fun DateTimePickerField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    // Define calendar instance
    val calendar = Calendar.getInstance()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {


        // The dialogs start from the calendar created at the last composition, not from the time
        // held in value.
        OutlinedButton(
            onClick = { showDateTimePicker(context, calendar, onValueChange) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = if (value.isEmpty()) theme.primary else Color.Black.copy(alpha = 0.8f)


            ),
            border = BorderStroke(1.dp, theme.primary),
            shape = RoundedCornerShape(8.dp)

        ) {
            Text(
                text = if (value.isEmpty()) "Select Date & Time" else value,
                fontSize = 14.sp
            )
        }
    }
}

// Helper function to open both DatePicker and TimePicker

private fun showDateTimePicker(
    context: Context,
    calendar: Calendar,
    onValueChange: (String) -> Unit
) {
    // Two-step picker: the time dialog is opened only from the date dialog's callback, so
    // cancelling either dialog means onValueChange is never called.
    DatePickerDialog(
        context,
        { _: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
            calendar.set(Calendar.YEAR, year)
            // DatePicker reports the month zero-based, which is also how Calendar.MONTH counts, so
            // it is stored without adjustment; March arrives as 2.
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            // The time dialog starts at the calendar's current hour and minute, and true selects
            // the 24-hour layout, which matches the HH pattern below.
            TimePickerDialog(
                context,
                { _, hourOfDay, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    // Seconds are left as they were but the pattern drops them, so hour 9 and
                    // minute 5 come out as "09:05" after the date part.
                    calendar.set(Calendar.MINUTE, minute)
                    // Format: yyyy-MM-dd HH:mm
                    val formatted = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        .format(calendar.time)
                    // The caller receives only the formatted string; the Calendar itself is not
                    // handed back.
                    onValueChange(formatted)
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            ).show()
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    ).show()
}

/**
 * Must be called from a coroutine; it switches to IO for the disk and stream work and back to Main
 * for each Toast.
 */
suspend fun savePdfToDownloadsMediaStore(
    context: Context,
    responseBody: ResponseBody,
    filename: String
) {
    withContext(Dispatchers.IO) {
        try {
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                // On API 29 and above the entry is marked pending so other apps do not see a
                // half-written file while bytes are copied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }

            val collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            // A null row from insert is turned into an exception, so it ends in the same failure
            // Toast as any other error.
            val uri = resolver.insert(collectionUri, contentValues)
                ?: throw Exception("Failed to create new MediaStore record.")

            // Both streams are closed by use even if copyTo throws part way through.
            resolver.openOutputStream(uri).use { outputStream ->
                responseBody.byteStream().use { inputStream ->
                    inputStream.copyTo(outputStream!!)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The values are cleared so the update changes only IS_PENDING, which publishes
                // the finished file.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }

            // Toast has to be shown on the main thread, hence the switch out of the IO context.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Download Complete: $filename", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            // Any exception from insert, copy or update is logged here and reported to the user
            // with its message in a long Toast.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Download Failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
