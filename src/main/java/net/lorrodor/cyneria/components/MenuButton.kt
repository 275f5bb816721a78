/*
 * Draws one menu tile: a tappable rounded surface holding a 70 dp circle with an icon above a
 * centred text label. Colours come from the theme that SubdomainColors.getTheme returns for the
 * current context, so the tile follows that theme's primary colour. When isLoading is true, the
 * icon and label are left out and shimmering placeholder blocks are drawn in their place. The tile
 * keeps the same layout in both states, so switching from loading to loaded should not shift what
 * is around it.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.google.accompanist.placeholder.material.shimmer
import net.lorrodor.cyneria.ui.theme.SubdomainColors

/**
 * Caller passes a drawable resource id for the icon and a label that is also used as the icon's
 * content description; the modifier is applied to the outer surface before this function's own
 * clip and click handling.
 */
@Composable
fun MenuButton(
    iconRes: Int,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false
) {
    val context = LocalContext.current
    // Only theme.primary is read here, both for the circle tint and the label colour.
    val theme = SubdomainColors.getTheme(context)

    // Remembered so the same interaction source survives recomposition and press state is not lost
    // between frames.
    val interactionSource = remember { MutableInteractionSource() }

    // Clip comes before clickable, so the press indication is drawn inside the 16 dp rounded
    // corners rather than as a square.
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .wrapContentSize()
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick
            ),
        color = Color.Transparent,
        shadowElevation = 0.dp,
    ) {
        // This placeholder covers the whole padded column while loading, on top of the
        // placeholders set on the circle and the label block.
        Column(
            modifier = Modifier
                .padding(10.dp)
                .placeholder(
                    visible = isLoading,
                    highlight = PlaceholderHighlight.shimmer()
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Kółko
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .clip(CircleShape)
                    .background(theme.primary.copy(alpha = 0.12f))
                    .placeholder(
                        visible = isLoading,
                        highlight = PlaceholderHighlight.shimmer()
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The circle has a fixed 70 dp size, so leaving out the icon while loading does
                // not change its footprint.
                if (!isLoading) {
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = label,
                        modifier = Modifier.size(35.dp)
                    )
                }
            }

            // Fixed 8 dp gap between circle and label in both states.
            Spacer(modifier = Modifier.height(8.dp))

            // Label
            if (!isLoading) {
                // Label spans the column width and is centred; in the loading branch a 60 by 16 dp
                // shimmer block stands in for it.
                Text(
                    text = label,
                    modifier = Modifier.fillMaxWidth(),
                    color = theme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            } else {
                // Symulacja label w stanie loading
                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .width(60.dp)
                        .placeholder(
                            visible = true,
                            highlight = PlaceholderHighlight.shimmer()
                        )
                )
            }
        }
    }
}
