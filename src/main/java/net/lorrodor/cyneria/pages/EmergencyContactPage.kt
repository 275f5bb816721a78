/*
 * Shows the emergency contacts of one property, laid out for either a narrow or a wide window.
 * EmergencyContactPage reads the width class and hands the same view model, navigator and property
 * id to one of two views. Each view keeps its own loading flag, error text and contact list. Once
 * the auth flow reports true, the view fetches the contacts with a role taken from the user. It
 * then draws shimmer placeholders while loading, the error text if the fetch failed, or one card
 * per contact.
 */
package net.lorrodor.cyneria.pages

import android.annotation.SuppressLint
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.DrawerDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Emergency
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.PropertyContact
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Navigation entry point. Because each view holds its own remembered state, switching width class
 * swaps in the other view with fresh state, and that view runs its own fetch again.
 */
@Destination
@Composable
fun EmergencyContactPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    // A false result from ResposiveController.isHorizontal selects the single-column mobile view;
    // any other width class gets the tablet view.
    if (!ResposiveController.isHorizontal(windowSize)) {
        EmergencyContactPageMobileView(
            authViewModel,
            nav,
            propertyUuid
        )
    } else {
        EmergencyContactPageTabletView(
            authViewModel,
            nav,
            propertyUuid
        )
    }
}

/**
 * Single-column layout: one card per contact, with placeholders shaped the same way while the
 * request runs.
 */
@Composable
fun EmergencyContactPageMobileView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Both flows are collected as state, so a change in the user or in the auth flag recomposes
    // this view; only the auth flag restarts the fetch.
    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    // A null error means the last fetch succeeded or none has run. Before any fetch, isLoading is
    // false and the list is empty, so the list branch draws an empty column.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    // A snapshot list, so clear and addAll below make the list branch recompose without a separate
    // state flag.
    val contacts = remember { mutableStateListOf<PropertyContact>() }

    // Remembered with no key, so the highlight keeps the theme colour from the first composition
    // even if the theme later changes.
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f)
        )
    }

    // Keyed on the auth flag, so the coroutine is cancelled and restarted each time the flag
    // changes. Only a true value fetches. When the flag goes back to false, nothing is cleared,
    // and contacts loaded earlier stay in the list.
    LaunchedEffect(isAuthed) {
        if (isAuthed == true) {
            isLoading = true
            try {
                // The user is read when the effect runs. Worked cases: role_id "7" gives "owner";
                // role_id "3" gives "tenant"; a null user also gives "tenant".
                val role = if (user?.role_id == "7") "owner" else "tenant"
                // A fresh service is obtained from the current context on every fetch rather than
                // being held across recompositions.
                val service = RetrofitInstance.propertyContact(context)
                val response = service.getPropertyContact(role, propertyUuid)
                Log.d("contacts", response.toString())
                    // The old contents are replaced rather than appended to, so a repeated fetch
                    // never shows duplicates. Clearing the error lets the list branch show after
                    // an earlier failure.
                    contacts.clear()
                    contacts.addAll(response)
                    errorMessage = null
            } catch (e: Exception) {
                // Any exception from the service lands here. The previous contacts stay in the
                // list, but the error branch below hides them.
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error", errorMessage.toString())
            } finally {
                // Runs on both success and failure, so the placeholders always give way to either
                // the list or the error text.
                isLoading = false
            }
        }
    }

    Scaffold(
        containerColor = DrawerDefaults.backgroundColor,
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Emergency Contacts",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        }
    ) { innerPadding ->
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.background(DrawerDefaults.backgroundColor).padding(innerPadding).fillMaxSize()
        ) {
            // Branch order matters: loading wins over an error, so a stale message is hidden
            // during a retry, and an error wins over the list.
            if (isLoading) {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(16.dp)
                ) {
                    // The placeholder count is fixed at six cards, whatever number of contacts the
                    // response later holds.
                    items(6) {
                        ShimmerCardLayout(shimmerHighlight)
                    }
                }
            } else if (errorMessage != null) {
                // errorMessage is a delegated property, so Kotlin cannot smart-cast it to non-null
                // after the check; orEmpty supplies the String that Text needs.
                Text(
                    text = errorMessage.orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                // With an empty contact list this draws nothing but the padding, and no
                // empty-state message is shown.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(16.dp)
                ) {
                    // Index-based items. contacts[index] stays in range because the count is read
                    // from the same list during this composition.
                    items(contacts.size) { index ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            elevation = CardDefaults.cardElevation(4.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White)
                        ) {
                            // The 8dp spacedBy gap applies between every child below, including
                            // the Spacer, and stacks with it.
                            Column(modifier = Modifier
                                .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    // contentDescription is null, so accessibility services treat
                                    // the icon as decorative and skip it.
                                    Icon(
                                        imageVector = Icons.Default.Emergency,
                                        contentDescription = null,
                                        tint = theme.primary,
                                        modifier = Modifier.size(24.dp)
                                    )

                                    Spacer(modifier = Modifier.width(8.dp))
                                }

                                // Contact number, mobile, telephone and email of this contact.
                                EmergencyContactCardContent(theme, contacts[index])
                                // The gap between the contact details and the buttons is 8 + 12 +
                                // 8 = 28dp, because spacedBy adds 8dp on each side of this 12dp
                                // spacer.
                                Spacer(modifier = Modifier.height(12.dp))

                                // Both buttons take weight 1f, so they split the row equally after
                                // the 8dp gap. In a 300dp row, each button is 146dp wide.
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Button(
                                        onClick = { },
                                        modifier = Modifier.weight(1f),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = theme.primary,
                                            contentColor = Color.White
                                        )
                                    ) {
                                        Text(text = "Call Now", color = Color.White)
                                    }
                                    // Outlined-style colours on a white container set this button
                                    // apart from the filled primary button beside it.
                                    Button(
                                        onClick = { },
                                        modifier = Modifier.weight(1f),
                                        colors = ButtonDefaults.outlinedButtonColors(
                                            containerColor = Color.White,
                                            contentColor = theme.primary,
                                        )
                                    ) {
                                        Text(text = "Share Location")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wide-window variant. Its state, fetch and card list match the mobile view line for line; only
 * the loading placeholder differs. The lint suppression covers the indentation of the three list
 * updates inside the try block.
 */
@SuppressLint("SuspiciousIndentation")
@Composable
fun EmergencyContactPageTabletView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String,
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val user by authViewModel.user.collectAsState()
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    val contacts = remember { mutableStateListOf<PropertyContact>() }

    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f)
        )
    }

    // Restarts on every change of the auth flag, like the mobile view. A false flag leaves loaded
    // contacts in place.
    LaunchedEffect(isAuthed) {
        if (isAuthed == true) {
            isLoading = true
            try {
                // Same rule as the mobile view: only role_id "7" maps to "owner"; every other
                // value, and a null user, maps to "tenant".
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val service = RetrofitInstance.propertyContact(context)
                val response = service.getPropertyContact(role, propertyUuid)
                Log.d("contacts", response.toString())
                    // The list is replaced and the error is cleared together, so a successful
                    // retry brings back the list branch.
                    contacts.clear()
                    contacts.addAll(response)
                    errorMessage = null
            } catch (e: Exception) {
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error", errorMessage.toString())
            } finally {
                isLoading = false
            }
        }
    }

    Scaffold(
        containerColor = DrawerDefaults.backgroundColor,
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Emergency Contacts",
                onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        }
    ) { innerPadding ->
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.background(DrawerDefaults.backgroundColor).padding(innerPadding).fillMaxSize()
        ) {
            // Loading takes precedence over the error and the list, exactly as in the mobile view.
            if (isLoading) {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(16.dp)
                ) {
                    // Each placeholder row holds two cards, so six rows show twelve placeholder
                    // cards. The loaded list below still shows one contact card per row.
                    items(6) {
                        ShimmerTwoColumnCardLayout(shimmerHighlight)
                    }
                }
            } else if (errorMessage != null) {
                Text(
                    text = errorMessage.orEmpty(),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                // Index-based like the mobile list. The count and the index come from the same
                // snapshot list within one composition.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(16.dp)
                ) {
                    items(contacts.size) { index ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            elevation = CardDefaults.cardElevation(4.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White)
                        ) {
                            Column(modifier = Modifier
                                .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Emergency,
                                        contentDescription = null,
                                        tint = theme.primary,
                                        modifier = Modifier.size(24.dp)
                                    )

                                    Spacer(modifier = Modifier.width(8.dp))
                                }

                                // Contact number, mobile, telephone and email of this contact.
                                EmergencyContactCardContent(theme, contacts[index])
                                // Gives the same 28dp gap as the mobile card: the 12dp spacer plus
                                // 8dp of spacedBy on each side.
                                Spacer(modifier = Modifier.height(12.dp))

                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    // Equal weights split the row into two halves around the 8dp
                                    // gap, matching the mobile buttons.
                                    Button(
                                        onClick = { },
                                        modifier = Modifier.weight(1f),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = theme.primary,
                                            contentColor = Color.White
                                        )
                                    ) {
                                        Text(text = "Call Now", color = Color.White)
                                    }
                                    Button(
                                        onClick = { },
                                        modifier = Modifier.weight(1f),
                                        colors = ButtonDefaults.outlinedButtonColors(
                                            containerColor = Color.White,
                                            contentColor = theme.primary,
                                        )
                                    ) {
                                        Text(text = "Share Location")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loading placeholder for one contact card.
 */
@Composable
fun ShimmerCardLayout(shimmerHighlight: PlaceholderHighlight) {
    // Uses the same elevation and white container as a real contact card, so the placeholder has
    // the same outline as the card that replaces it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(4.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        ShimmerCardContent(shimmerHighlight)
    }
}

/**
 * Loading placeholder of two contact cards side by side.
 */
@Composable
fun ShimmerTwoColumnCardLayout(shimmerHighlight: PlaceholderHighlight) {
    // The 12dp gap between the two cards matches the vertical 12dp spacing of the list rows.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        repeat(2) {
            // weight(1f) on both cards splits the width left after the gap. In a 600dp row, each
            // card is (600 − 12) / 2 = 294dp wide.
            Card(
                modifier = Modifier.weight(1f),
                elevation = CardDefaults.cardElevation(4.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                ShimmerCardContent(shimmerHighlight)
            }
        }
    }
}
