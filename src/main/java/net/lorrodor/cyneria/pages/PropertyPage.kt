/*
 * Shows the signed-in user's properties as a two-column grid of cards and lets them pick one to
 * open on the home screen. When the auth flag turns true, the list is fetched through the Retrofit
 * client, and the grid shows six shimmering placeholder cards until the request ends. A tap on a
 * card opens the home destination with that property's uuid, but only while a user object is
 * present. The top bar goes back, or signs out and clears the back stack. Each card's picture
 * depends on the subdomain stored in shared prefs.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CancellationException
import net.cyneria.cyneria.destinations.NavGraphs
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.LoginPageDestination
import net.lorrodor.cyneria.R
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.Property
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import net.lorrodor.cyneria.viewmodels.AuthViewModel

@Destination
@RootNavGraph(start = true)
@Composable
fun PropertyPage(
    authViewModel: AuthViewModel,
    navigator: DestinationsNavigator,
) {
    // The context is captured here because the Retrofit client and the error Toast both need it
    // inside the coroutine.
    val context = LocalContext.current
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()

    // A snapshot list kept in remember survives recomposition, and it makes the grid recompose
    // when clear and addAll change it.
    val properties = remember { mutableStateListOf<Property>() }
    var isLoading by remember { mutableStateOf(false) }


    // await till the user is verified
    LaunchedEffect(isAuthed) {
        // Comparing with true skips the fetch when the flag is false or null. The effect restarts
        // whenever isAuthed changes, so signing in again triggers a fresh fetch.
        if (isAuthed == true) {
            isLoading = true
            try {
                val response = RetrofitInstance.property(context).getproperty()
                Log.d("property", response.toString())
                // Clearing first replaces the old list instead of appending to it. For example, 3
                // old items plus a response of 4 gives 4, not 7. If the request throws, this line
                // is never reached, so the earlier items stay on screen.
                properties.clear()
                properties.addAll(response)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen, or a change in isAuthed,
                // ends the coroutine quietly instead of showing the failure Toast.
                throw e
            } catch (e: Exception) {
                Log.e("property_error", e.message ?: "Unknown error")
                Toast.makeText(context, "Failed to load properties", Toast.LENGTH_SHORT).show()
            } finally {
                // Putting the reset in finally clears the loading state after success, failure and
                // cancellation alike, so the placeholders never stay stuck.
                isLoading = false
            }
        }
    }


    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = { navigator.popBackStack() },
                title = "Properties",
                onProfile = {
                    authViewModel.signOut()
                    navigator.navigate(LoginPageDestination) {
                        // Empties the whole back stack, this page included, so pressing back
                        // from Login does not return to a signed-in screen.
                        popUpTo(NavGraphs.root.route) { inclusive = true }
                    }
                }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // While loading, exactly six placeholder cells take the place of the real items.
                // Once loading ends, the grid shows whatever the properties list holds, which may
                // be empty.
                if (isLoading) {
                    items(count = 6) {
                        PropertyCardPlaceholder()
                    }
                } else {
                    items(properties) { property ->
                        PropertyCard(property = property) {
                            // Taps are ignored while user is null, even though the cards are
                            // already visible.
                            if (user != null) {
                                // The property's uuid is the only argument passed to the home
                                // destination.
                                navigator.navigate(HomePageDestination(property.uuid))
                            }
                        }
                    }
                }
            }

        }
    }
}


@Composable
fun PropertyCard(property: Property, onClick: () -> Unit) {
    val context = LocalContext.current

    // The width is fixed at 160dp and does not follow the grid cell width. The whole column, not
    // just the card, handles the click.
    Column(
        modifier = Modifier
            .width(160.dp)
            .padding(5.dp)
            .clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Card(
            modifier = Modifier
                .height(200.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The subdomain is read from prefs on every composition of every card. Lowercasing
                // makes the match case-insensitive, so "Cyneria" gets cyneria_building, while null
                // or any other value falls through to property_selection.
                val storedSub = SubdomainPrefs.getSubdomain(context)?.lowercase()
                val imagePainter = painterResource(
                    id = when (storedSub) {
                        "cyneria" -> R.drawable.cyneria_building
                        "smarthaus" -> R.drawable.property_selection
                        else -> R.drawable.property_selection
                    }
                )

                Image(
                    painter = imagePainter,
                    contentDescription = "Property Image",
                    modifier = Modifier.size(150.dp),
                    contentScale = ContentScale.Crop
                )

                // A null property name is shown as the fallback text, so the card never renders
                // blank.
                Text(
                    text = property.property ?: "Unnamed Property",
                    color = Color.Black,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )

            }
        }
    }
}

/**
 * Mirrors PropertyCard's outer size, padding, shape and elevation, so swapping placeholders for
 * real cards does not shift the grid layout.
 */
@Composable
fun PropertyCardPlaceholder() {
    // These colours are created again on each composition. The shimmer highlight uses the same
    // grey as the Scaffold container.
    val PlaceholderGrayLight = Color(0xFFE0E0E0)
    val screenBackgroundClr = Color(0xFFF5F5F5)


    Column(
        modifier = Modifier
            .width(160.dp)
            .padding(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Card(
            modifier = Modifier
                .height(200.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            // Content here is centred vertically, while the real card aligns its content to the
            // top, so the placeholder's image block sits a little lower.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // This 150dp block matches the size of the real image, and the 16 by 100dp bar
                // below stands in for the name text.
                Box(
                    modifier = Modifier
                        .size(150.dp)
                        .background(PlaceholderGrayLight)
                        .placeholder(
                            visible = true,
                            highlight = PlaceholderHighlight.shimmer(
                                highlightColor = screenBackgroundClr
                            )
                        )
                )
                Spacer(modifier = Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .width(100.dp)
                        .background(PlaceholderGrayLight)
                        .placeholder(
                            visible = true,
                            highlight = PlaceholderHighlight.shimmer(
                                highlightColor = screenBackgroundClr
                            )
                        )
                )
            }
        }
    }
}
