/*
 * Draws one bulletin as a tablet card: a gradient box holding a column that keeps the title and
 * description at the top and the event date at the bottom. The class is built with a colour theme
 * and a Bulletin, and Content reads both on each composition. The description shares a full-width
 * box with a round arrow badge. The date falls back to "N/A" when event_at is null, goes through
 * DateTimeUtils.formatReadableDateTime, and the result is shown via toString.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.Bulletin
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils

/**
 * Keeps no state beyond the two constructor values, so the card always shows the bulletin it was
 * built with.
 */
class TabletBulletinContent(
    private val theme: PropertyColors,
    private val bulletin: Bulletin
) {
    /**
     * Must be called from a composable context; the columnScope parameter is not used by the body.
     */
    @Composable
    fun Content(columnScope: ColumnScope) {
        // The gradient runs left to right from theme.background to theme.primary. Because padding
        // comes after background, the gradient fills the whole box while the content is inset by
        // 18 dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            theme.background,
                            theme.primary,
                        )
                    )
                )
                .padding(18.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // With fillMaxSize and SpaceBetween, the first child sits at the top, the date sits at
            // the bottom, and all spare height goes between them.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Ligne 1 : Titre & description
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A single line keeps a long title from pushing the description down.
                    Text(
                        text = bulletin.title,
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Spacer(Modifier.height(12.dp))
                    // Putting the description and the badge in one full-width box lets the badge
                    // sit at the bottom-right corner of the description area.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The 60 dp end padding keeps up to three lines of text clear of the 40 dp
                        // badge, leaving a 20 dp gap.
                        Text(
                            text = bulletin.description,
                            modifier = Modifier.align(Alignment.TopStart).padding(end = 60.dp),
                            color = Color.Black.copy(alpha = 0.8f),
                            fontSize = 16.sp,
                            maxLines = 3
                        )
                        // The border is drawn before the clip, giving a 2 dp circular ring in
                        // theme.background, the same colour as the icon tint.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .align(Alignment.BottomEnd)
                                .border(
                                    width = 2.dp,
                                    color = theme.background,
                                    shape = CircleShape
                                )
                                .clip(CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // A 22 dp icon centred in the 40 dp badge leaves 9 dp on each side;
                            // "Go" is the label read by screen readers.
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowRight,
                                contentDescription = "Go",
                                modifier = Modifier.size(22.dp),
                                tint = theme.background
                            )
                        }
                    }
                }
                // Ligne 2 : Date
                Text(
                    text = DateTimeUtils.formatReadableDateTime(bulletin.event_at ?: "N/A").toString(),
                    modifier = Modifier.align(Alignment.End),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 13.sp
                )
            }
        }
    }
}
