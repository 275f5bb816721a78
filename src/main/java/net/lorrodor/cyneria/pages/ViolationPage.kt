/*
 * Shows a property's violations as a scrolling list of cards, in a mobile or a tablet layout
 * chosen from the window width class. Each layout keeps its own copy of the same state: the
 * fetched list, a loading flag, per-row maps for expanded and action-overlay flags, one remarks
 * string and overlay flag, and a bitmap for fullscreen viewing. Once the auth view model reports a
 * signed-in user, the layout fetches the list through the Retrofit violation service. It then
 * shows shimmer placeholders, an empty card or one ViolationCardItem row per violation. A bitmap
 * put into selectedImage is drawn over the list until it is tapped.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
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
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.viewmodels.AuthViewModel

/**
 * Navigation destination that takes the property id and auth view model as arguments and only
 * picks a layout; all loading and drawing happens in the chosen view.
 */
@RootNavGraph()
@Destination()
@Composable
fun ViolationPage(
  nav: DestinationsNavigator,
  windowSize: WindowWidthSizeClass,
  propertyUuid: String,
  authViewModel: AuthViewModel
) {
  val isHorizontal = ResposiveController.isHorizontal(windowSize)

  // When isHorizontal returns false the mobile view is used, otherwise the tablet view; windowSize
  // is used for this choice only.
  if (!isHorizontal) {
    ViolationPageMobileView(nav, propertyUuid, authViewModel)
  } else {
    ViolationPageTabletView(nav, propertyUuid, authViewModel)
  }
}

/**
 * Mobile layout; its rows also receive nav, propertyUuid and a role string, which the tablet rows
 * do not.
 */
@Composable
fun ViolationPageMobileView(
  nav: DestinationsNavigator,
  propertyUuid: String,
  authViewModel: AuthViewModel
) {
  val context = LocalContext.current
  val theme = SubdomainColors.getTheme(context)
  val backgroundColor = Color(0xFFF5F5F5)

  // isAuthed is compared with true, so both false and null skip the fetch.
  val isAuthed by authViewModel.isAuthenticated.collectAsState()
  val user by authViewModel.user.collectAsState()
  // Replaced wholesale by a successful fetch. A failed fetch leaves the previous value, which is
  // empty at first, so the empty-state card appears, under a toast that says the fetch failed.
  var violations by remember { mutableStateOf<List<ViolationResponse>>(emptyList()) }
  // While this holds a bitmap, the fullscreen overlay below covers the list.
  val selectedImage = remember { mutableStateOf<Bitmap?>(null) }
  // Starts true so the first frame shows shimmer cards; if the fetch never runs, it stays true and
  // the placeholders remain.
  var isLoading by remember { mutableStateOf(true) }
  // remarks and showActionOverlay are single values shared by every row, not one per violation.
  val remarks = remember { mutableStateOf("") }
  val showActionOverlay = remember { mutableStateOf(false) }
  // Both maps are remembered here rather than in the rows, so a row's flags survive when it
  // scrolls out and is disposed.
  val actionOverlayMap = remember { mutableStateMapOf<Int, Boolean>() }
  val expandedMap = remember { mutableStateMapOf<Int, Boolean>() }
  // Remembered without a key, so the highlight keeps the theme colour from the first composition.
  val shimmerHighlight = remember { PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = .3f)) }

  // The effect restarts only when isAuthed changes; user is read once at that moment, so a change
  // to user alone does not refetch. A restart or leaving the screen cancels a running fetch.
  LaunchedEffect(isAuthed) {
    if (isAuthed == true && user != null) {
      isLoading = true
      try {
        val api = RetrofitInstance.violation(context)
        violations = api.getViolation()
        Log.d("Violations", violations.toString())
      } catch (e: Exception) {
        Log.e("ViolationPage", "Error fetching violations", e)
        // Catching Exception also catches cancellation; that case is logged but gets no toast.
        if (e !is CancellationException) Toast.makeText(context, "Failed to fetch violations", Toast.LENGTH_SHORT).show()
      } finally {
        // Runs on success, failure and cancellation alike, so the shimmer always gives way to the
        // list or the empty card.
        isLoading = false
      }
    }
  }

  // Both top-bar actions navigate to a destination built from propertyUuid.
  Scaffold(
    topBar = {
      TopBar(
        onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
        title = "Violation",
        onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) }
      )
    },
    containerColor = backgroundColor
  ) { paddingValues ->
    LazyColumn(
      modifier = Modifier
        .padding(paddingValues)
        .padding(horizontal = 16.dp),
      contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
      // Loading wins over the list contents, so an old list stays hidden while a new fetch runs.
      if (isLoading) {
        // Always five placeholders, whatever number of violations will arrive.
        items(5) {
          ViolationShimmerCard(shimmerHighlight)
        }
      } else if (violations.isEmpty()) {
        item {
          Card(
            modifier = Modifier
              .fillMaxWidth()
              .height(200.dp),
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
          ) {
            Box(
              modifier = Modifier.fillMaxSize(),
              contentAlignment = Alignment.Center
            ) {
              Text(
                "No violations found",
                color = Color.Gray,
                textAlign = TextAlign.Center,
                fontSize = 16.sp
              )
            }
          }
        }
      } else {
        // One row per violation, addressed by index. The role is "owner" only when role_id equals
        // "7"; any other value, or a null user, gives "tenant".
        items(violations.size) { index ->
          ViolationPageMobileViewItem(  violations, expandedMap, actionOverlayMap, theme, context, selectedImage, remarks, nav, propertyUuid, showActionOverlay, index,
            if (user?.role_id == "7") "owner" else "tenant")
        }
      }
    }

    // Drawn after the LazyColumn inside the same content, so it sits on top of the list; a tap
    // anywhere sets selectedImage to null and removes it.
    selectedImage.value?.let { bitmap ->
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(Color.Black.copy(alpha = 0.6f))
          .clickable { selectedImage.value = null },
        contentAlignment = Alignment.Center
      ) {
        // Image scales with ContentScale.Fit by default, so the bitmap keeps its aspect ratio
        // inside the padded full-screen area.
        Image(
          bitmap = bitmap.asImageBitmap(),
          contentDescription = "Violation Image Fullscreen",
          modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(16.dp)
        )
      }
    }
  }
}

/**
 * Tablet layout with the same state and fetch as the mobile one; it differs only in a 180dp empty
 * card and rows that get no nav, propertyUuid or role.
 */
@Composable
fun ViolationPageTabletView(
  nav: DestinationsNavigator,
  propertyUuid: String,
  authViewModel: AuthViewModel
) {
  val context = LocalContext.current
  val theme = SubdomainColors.getTheme(context)
  val backgroundColor = Color(0xFFF5F5F5)

  val isAuthed by authViewModel.isAuthenticated.collectAsState()
  val user by authViewModel.user.collectAsState()
  var violations by remember { mutableStateOf<List<ViolationResponse>>(emptyList()) }
  val selectedImage = remember { mutableStateOf<Bitmap?>(null) }
  var isLoading by remember { mutableStateOf(true) }
  val remarks = remember { mutableStateOf("") }
  val showActionOverlay = remember { mutableStateOf(false) }
  val actionOverlayMap = remember { mutableStateMapOf<Int, Boolean>() }
  val expandedMap = remember { mutableStateMapOf<Int, Boolean>() }
  val shimmerHighlight = remember { PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = .3f)) }

  // Same fetch rules as the mobile view: it runs only for a true isAuthed with a non-null user,
  // and cancellation skips the toast.
  LaunchedEffect(isAuthed) {
    if (isAuthed == true && user != null) {
      isLoading = true
      try {
        val api = RetrofitInstance.violation(context)
        violations = api.getViolation()
        Log.d("Violations", violations.toString())
      } catch (e: Exception) {
        Log.e("ViolationPage", "Error fetching violations", e)
        if (e !is CancellationException) Toast.makeText(context, "Failed to fetch violations", Toast.LENGTH_SHORT).show()
      } finally {
        isLoading = false
      }
    }
  }

  Scaffold(
    topBar = {
      TopBar(
        onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
        title = "Violation",
        onProfile = { nav.navigate(ProfilePageDestination(propertyUuid)) }
      )
    },
    containerColor = backgroundColor
  ) { paddingValues ->
    LazyColumn(
      modifier = Modifier
        .padding(paddingValues)
        .padding(horizontal = 16.dp),
      contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
      if (isLoading) {
        items(5) {
          ViolationShimmerCard(shimmerHighlight)
        }
      } else if (violations.isEmpty()) {
        // Empty-state card, 180dp tall here against 200dp on mobile.
        item {
          Card(
            modifier = Modifier
              .fillMaxWidth()
              .height(180.dp),
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
          ) {
            Box(
              modifier = Modifier.fillMaxSize(),
              contentAlignment = Alignment.Center
            ) {
              Text(
                "No violations found",
                color = Color.Gray,
                textAlign = TextAlign.Center,
                fontSize = 16.sp
              )
            }
          }
        }
      } else {
        // Rows built with the tablet wrapper, which passes no navigator, property id or role to
        // ViolationCardItem.
        items(violations.size) { index ->
          ViolationPageTabletViewItem(
            violations, expandedMap, actionOverlayMap , theme, context, selectedImage, remarks, showActionOverlay,index
          )
        }
      }
    }

    // Same fullscreen overlay as on mobile; tapping clears selectedImage.
    selectedImage.value?.let { bitmap ->
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(Color.Black.copy(alpha = 0.6f))
          .clickable { selectedImage.value = null },
        contentAlignment = Alignment.Center
      ) {
        Image(
          bitmap = bitmap.asImageBitmap(),
          contentDescription = "Violation Image Fullscreen",
          modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(16.dp)
        )
      }
    }
  }
}

/**
 * Mobile row: the violation card whose remarks form opens the success page and offers the contest.
 */
@Composable
fun LazyItemScope.ViolationPageMobileViewItem(
  violations: List<ViolationResponse>,
  expandedMap: SnapshotStateMap<Int, Boolean>,
  actionOverlayMap: SnapshotStateMap<Int, Boolean>,
  theme: PropertyColors,
  context: Context,
  selectedImage: MutableState<Bitmap?>,
  remarks: MutableState<String>,
  nav: DestinationsNavigator,
  propertyUuid: String,
  showActionOverlay: MutableState<Boolean>,
  index: Int,
  role: String
) = ViolationCardItem(violations, expandedMap, actionOverlayMap, theme, context, selectedImage, remarks, showActionOverlay, nav, propertyUuid, role)(this, index)

/**
 * Tablet row: the violation card whose remarks form only reports the outcome by toast.
 */
@Composable
fun LazyItemScope.ViolationPageTabletViewItem(
  violations: List<ViolationResponse>,
  expandedMap: SnapshotStateMap<Int, Boolean>,
  actionOverlayMap: SnapshotStateMap<Int, Boolean>,
  theme: PropertyColors,
  context: Context,
  selectedImage: MutableState<Bitmap?>,
  remarks: MutableState<String>,
  showActionOverlay: MutableState<Boolean>,
  index: Int
) = ViolationCardItem(violations, expandedMap, actionOverlayMap, theme, context, selectedImage, remarks, showActionOverlay)(this, index)

/**
 * Placeholder card shown while loading. Each column of bars is 20 + 6 + 20 = 46dp; two rows plus
 * 12dp spacing and 16dp padding at top and bottom give 46 + 12 + 46 + 32 = 136dp.
 */
@Composable
fun ViolationShimmerCard(
  shimmerHighlight: PlaceholderHighlight
) {
  Card(
    modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(12.dp),
    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
  ) {
    // Inside the lazy list the height is unbounded, so fillMaxSize only fills the width; the
    // height comes from the bars, spacers and padding.
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(
          Brush.verticalGradient(
            colors = listOf(Color(0xFFF0F0F0), Color.White)
          )
        )
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      // SpaceBetween pushes the two columns to the card's edges.
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
      ) {
        // Bar widths are fractions of the width offered to this column, not of the whole card.
        Column {
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.1f)
              .placeholder(true, highlight = shimmerHighlight)
          )
          Spacer(modifier = Modifier.height(6.dp))
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.3f)
              .placeholder(true, highlight = shimmerHighlight)
          )
        }

        // End alignment keeps the right-hand bars flush with the card's right padding.
        Column(horizontalAlignment = Alignment.End) {
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.1f)
              .placeholder(true, highlight = shimmerHighlight)
          )
          Spacer(modifier = Modifier.height(6.dp))
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.3f)
              .placeholder(true, highlight = shimmerHighlight)
          )
        }
      }

      // Second row, with wider bars than the first (0.2 and up to 0.5).
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
      ) {
        Column {
          // placeholder(true, ...) is always on, so the shimmer never stops while this card is
          // composed.
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.2f)
              .placeholder(true, highlight = shimmerHighlight)
          )
          Spacer(modifier = Modifier.height(6.dp))
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.3f)
              .placeholder(true, highlight = shimmerHighlight)
          )
        }

        Column(horizontalAlignment = Alignment.End) {
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.2f)
              .placeholder(true, highlight = shimmerHighlight)
          )
          Spacer(modifier = Modifier.height(6.dp))
          Box(
            modifier = Modifier
              .height(20.dp)
              .fillMaxWidth(0.5f)
              .placeholder(true, highlight = shimmerHighlight)
          )
        }
      }
    }
  }
}
