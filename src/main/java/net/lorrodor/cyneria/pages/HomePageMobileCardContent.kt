/*
 * Draws the inside of a bulletin card: a horizontal gradient panel with the bulletin's title, a
 * description of up to three lines beside a circular arrow icon, and the event date at the bottom.
 * The class only holds the colour theme and the bulletin. Its composable `invoke` builds the whole
 * layout from those two values on each call. Because `invoke` is an extension on `ColumnScope`, it
 * can only be called from inside a Column's content lambda.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
 * Both inputs are read-only `val`s and the class keeps no other state, so each composition draws
 * only from the theme and bulletin passed in.
 */
class HomePageMobileCardContent(
    private val theme: PropertyColors,
    private val bulletin: Bulletin
) {

    @Composable
    operator fun ColumnScope.invoke() {

        // The padding comes after the background, so the gradient fills the whole box while the
        // content is inset by 18dp. The gradient runs from `theme.background` on the left to
        // `theme.primary` on the right.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(theme.background, theme.primary)
                    )
                )
                .padding(18.dp)
        ) {

            // `SpaceBetween` pins the title and description block to the top and the date footer
            // to the bottom of the full height.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {

                // This inner Column only wraps its content, so its height comes from the title,
                // the spacer and the description row.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // TITLE
                    Text(text = bulletin.title,
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // The description and the arrow share this Box and can overlap. The
                    // description's 60dp end padding keeps its text clear of the 40dp arrow at the
                    // bottom-right corner. The Box is as tall as the taller child, so it is at
                    // least 40dp even when the description is short.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        //DESCRIPTION
                        Text(
                            text = bulletin.description,
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(end = 60.dp),
                            color = Color.Black.copy(0.8f),
                            fontSize = 16.sp,
                            maxLines = 3
                        )

                        // ARROW ICON
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .align(Alignment.BottomEnd)
                                .border(2.dp, theme.background, CircleShape)
                                .clip(CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // The tint uses `theme.background`, the same colour as the ring's
                            // border, so the icon and its circle match.
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowRight,
                                contentDescription = "Go",
                                modifier = Modifier.size(22.dp),
                                tint = theme.background
                            )
                        }
                    }
                }

                // FOOTER DATE
                val date = DateTimeUtils.formatReadableDateTime(
                    bulletin.event_at ?: "N/A",
                )
                // When `event_at` is null, the string "N/A" is passed to the formatter. What
                // appears then depends on how `formatReadableDateTime` handles that text.
                // `align(End)` applies within the outer Column.
                Text(
                    text = date,
                    modifier = Modifier
                        .align(Alignment.End),
                    color = Color.White.copy(0.7f),
                    fontSize = 13.sp
                )
            }
        }

    }

}
