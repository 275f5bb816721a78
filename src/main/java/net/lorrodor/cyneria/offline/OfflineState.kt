/*
 * Renders a shared offline placeholder and three wrappers that choose between it and online
 * content. OfflineFeatureState draws a centered column: a tinted circle holding a warning icon, a
 * title, and a message built from the feature name. EmptyOrOffline, ErrorOrOffline and OfflineOnly
 * each read NetworkMonitor.isOnline through collectAsState, so they recompose when that value
 * changes and then branch on it. The caller's modifier is passed to whichever composable gets
 * chosen.
 */
package net.lorrodor.cyneria.offline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * Shared offline UI.
 */

/** A friendly "you're offline, nothing saved yet" state for a named feature. */
@Composable
fun OfflineFeatureState(feature: String, modifier: Modifier = Modifier) {
    // Colors come from the theme returned for the current context, and its primary color tints
    // both the circle and the icon.
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 64dp circle filled with primary at 12% alpha, so the 30dp icon sits on a faint disc of
        // the same hue.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(theme.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // With contentDescription null, accessibility services treat the icon as decorative,
            // and the two texts below carry the meaning.
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                tint = theme.primary,
                modifier = Modifier.size(30.dp),
            )
        }
        Spacer(Modifier.height(14.dp))
        Text(
            "You're offline",
            color = Color.Black,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        // The feature name is inserted twice, so feature "notes" gives "No saved notes on this
        // phone yet. Connect to the internet to load your notes." The sentence ends with
        // "they'll", so a plural name reads naturally.
        Text(
            "No saved $feature on this phone yet. Connect to the internet to load your $feature. After that, they'll stay available offline.",
            color = Color.Gray,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Online-first shared empty state:
 *  - online: keep the normal empty-state message,
 *  - offline: show the richer [OfflineFeatureState].
 */
@Composable
fun EmptyOrOffline(
    emptyText: String,
    feature: String,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the flow and returns its current value, so this branch runs
    // again whenever connectivity changes.
    val isOnlineState = NetworkMonitor.isOnline.collectAsState()
    val isOnline = isOnlineState.value

    if (isOnline) {
        Text(emptyText, modifier = modifier, color = Color.Gray)
    } else {
        OfflineFeatureState(feature = feature, modifier = modifier)
    }
}

/**
 * Online-first error helper:
 *  - online: keep the normal inline error text,
 *  - offline: show [OfflineFeatureState] if [showOfflineState] is set, otherwise nothing.
 */
@Composable
fun ErrorOrOffline(
    message: String?,
    feature: String,
    modifier: Modifier = Modifier,
    showOfflineState: Boolean = true,
) {
    val isOnlineState = NetworkMonitor.isOnline.collectAsState()
    val isOnline = isOnlineState.value

    if (isOnline) {
        // When online, a null message falls back to the generic text, which is shown in red.
        Text(
            text = message ?: "Something went wrong. Please try again.",
            modifier = modifier,
            color = Color(0xFFD32F2F),
        )
    } else if (showOfflineState) {
        // If offline and showOfflineState is false, nothing is rendered, so the caller's layout
        // gets neither an error nor a placeholder.
        OfflineFeatureState(feature = feature, modifier = modifier)
    }
}

/**
 * Shows [OfflineFeatureState] only while offline; renders nothing when online.
 */
@Composable
fun OfflineOnly(feature: String, modifier: Modifier = Modifier) {
    val isOnlineState = NetworkMonitor.isOnline.collectAsState()
    val isOnline = isOnlineState.value
    // Nothing is rendered while online, so callers can place this composable without checking
    // connectivity themselves.
    if (!isOnline) {
        OfflineFeatureState(feature = feature, modifier = modifier)
    }
}
