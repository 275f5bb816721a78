/*
 * Draws a static loading skeleton: one padded row split into a left and a right column, each
 * holding two 20dp grey bars with the shared shimmer highlight. The instance keeps only that
 * highlight, so every bar pulses the same way, and Content must be called inside a ColumnScope.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder

class ShimmerColumnContent(private val shimmerHighlight: PlaceholderHighlight) {
    /**
     * Emits one skeleton row into the caller's column; bars stay visible because placeholder is
     * always on.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Row measures this column first with the full inner width as its limit, so 0.5f gives
            // half of it.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    Modifier
                        .height(20.dp)
                        .fillMaxWidth(0.2f)
                        .placeholder(
                            visible = true,
                            highlight = shimmerHighlight
                        )
                )
                Spacer(Modifier.height(12.dp))
                Box(
                    Modifier
                        .height(20.dp)
                        .fillMaxWidth(0.5f)
                        .placeholder(
                            visible = true,
                            highlight = shimmerHighlight
                        )
                )
            }
            // Receives only the width left over, so 0.3f of half is 0.15 of the row.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                Box(
                    Modifier
                        .height(20.dp)
                        .fillMaxWidth(0.3f)
                        .placeholder(
                            visible = true,
                            highlight = shimmerHighlight
                        )
                )
                // Matches the left column's gap so both bar pairs line up.
                Spacer(Modifier.height(12.dp))
                Box(
                    Modifier
                        .height(20.dp)
                        .fillMaxWidth(0.2f)
                        .placeholder(
                            visible = true,
                            highlight = shimmerHighlight
                        )
                )
            }
        }
    }
}
