/*
 * Draws a fixed skeleton of placeholder bars while real card content is not yet available. Every
 * bar animates with the same highlight passed in by the caller. The bars come in label/value
 * pairs: a short bar sits above a taller one. Two-column rows and single-column blocks are stacked
 * in one padded outer column, so the skeleton has the shape of a card of paired fields. No state
 * is kept, and every bar has visible = true, so the bars show for as long as the caller keeps
 * composing this function.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder

// Shimmer placeholder layout shown inside a card, e.g. Card { ShimmerCardContent(shimmerHighlight) }.
@Composable
fun ColumnScope.ShimmerCardContent(shimmerHighlight: PlaceholderHighlight) {
    // The 16.dp padding and the 6.dp spacing between children apply to every block below.
    // fillMaxWidth makes the card's inner width the base for the fractional widths of full-width
    // blocks.
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth()
    ) {
        // SpaceBetween pushes the two columns to opposite edges. The right column's Alignment.End
        // then makes its bars hug the right edge.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Inside a Row this column is measured first and may use the whole width. It wraps to
            // its widest bar. With a 300dp inner width, that bar is 0.55 × 300 = 165dp, so the
            // column is 165dp wide.
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    Modifier
                        .height(16.dp)
                        .fillMaxWidth(0.25f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.55f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
            // This column only gets the width the left column left over, and its fractions are
            // taken from that remainder. With 300dp, it gets 135dp, so its bars come out about
            // 34dp and 61dp wide.
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    Modifier
                        .height(16.dp)
                        .fillMaxWidth(0.25f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.45f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
        }

        // Not inside a Row, so these fractions are taken from the full inner width.
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(
                Modifier
                    .height(16.dp)
                    .fillMaxWidth(0.25f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
            Box(
                Modifier
                    .height(22.dp)
                    .fillMaxWidth(0.55f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
        }

        // A lone short bar with no taller partner, unlike the pairs around it.
        Box(
            Modifier
                .height(16.dp)
                .fillMaxWidth(0.25f)
                .placeholder(visible = true, highlight = shimmerHighlight)
        )


        // The left column's 0.6 bar takes 60% of the width, which leaves 40% for the right column.
        // The right column's own 0.6 bar then spans only 24% of the inner width.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    Modifier
                        .height(14.dp)
                        .fillMaxWidth(0.35f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.6f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    Modifier
                        .height(14.dp)
                        .fillMaxWidth(0.35f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.6f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
        }

        // The 0.9 value bar is the widest in the layout.
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(
                Modifier
                    .height(16.dp)
                    .fillMaxWidth(0.25f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
            Box(
                Modifier
                    .height(22.dp)
                    .fillMaxWidth(0.9f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
        }
    }
}
