/*
 * Renders one reservation as a card: a gradient column shows the amenity with a coloured status
 * badge, the owner, the booking type, an optional party size, a row of start, end and filing
 * times, and optional remarks. AmenityCardContent is built with a theme and a ReserveResponse. Its
 * Content extension reads both on every recomposition and changes neither. Because Content is a
 * ColumnScope extension, the caller must invoke it inside its own Column's content. Dates and
 * times pass through DateTimeUtils before they are shown.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import net.lorrodor.cyneria.dataclasses.ReserveResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils

internal class AmenityCardContent(
    private val theme: PropertyColors,
    private val item: ReserveResponse,
) {

    /**
     * The body uses no ColumnScope-only modifiers such as weight. The receiver only limits where
     * Content can be called from.
     */
    @Composable
    fun ColumnScope.Content() {

        // Background comes before padding, so the gradient also fills the 16dp inset.
        // linearGradient with no offsets runs diagonally from theme.background at the top-left to
        // white at the bottom-right. spacedBy(6.dp) puts a 6dp gap between each direct child.
        Column(
            modifier = Modifier
                .background(brush = Brush.linearGradient
                    (listOf
                        (
                        theme.background, Color.White
                    )
                    )
                )
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween keeps the amenity text at the left edge and pushes the status badge to
            // the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("Amenity", color = Color.Black, fontSize = 13.sp)
                    Text(
                        item.amenity.amenity,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // Status badge (top-right)
                Column(horizontalAlignment = Alignment.End) {
                    // Matching is exact and case-sensitive. "pending" uses the accent colour and
                    // "approved" uses primary. Anything else, such as "rejected" or "Pending",
                    // falls to gray. The badge fill is always the text colour at 15% alpha.
                    val (statusTextColor, statusBgColor) = when (item.status) {
                        "pending" -> theme.accent to theme.accent.copy(alpha = 0.15f)
                        "approved" -> theme.primary to theme.primary.copy(alpha = 0.15f)
                        else -> Color.Gray to Color.Gray.copy(alpha = 0.15f)
                    }

                    // Clip runs before background, so the tinted fill takes the rounded corners.
                    // RoundedCornerShape(20) rounds each corner by 20% of the badge's size.
                    // Padding comes after background, so the text sits inside the fill.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20))
                            .background(statusBgColor)
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        // Only the first character is uppercased, so "pending" shows as "Pending".
                        // An empty status stays empty.
                        Text(
                            item.status.replaceFirstChar { it.uppercase() },
                            color = statusTextColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            // Owner

            Column(horizontalAlignment = Alignment.Start) {
                Text("Owner", color = Color.Black, fontSize = 13.sp)
                Text(
                    item.owner.owner,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Booking type
            Column(horizontalAlignment = Alignment.Start) {
                Text("Booking Type", color = Color.Black, fontSize = 13.sp)
                // When booking_type is null, the label still shows but has no value under it.
                item.booking_type?.let {
                    Text(
                        it,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Number of persons
            item.number_of_pax?.let {
                // Unlike booking type, this whole block, label included, is skipped when
                // number_of_pax is null.
                Column(horizontalAlignment = Alignment.Start) {
                    Text("Number of Persons", color = Color.Black, fontSize = 13.sp)
                    Text(
                        "$it",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }


            // Date and Time
            Text("Schedule", color = Color.Black, fontSize = 13.sp)
            // The start, end and filing columns share one row. SpaceBetween puts start at the left
            // edge, filing at the right edge, and end between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text("Start Date", color = Color.Black, fontSize = 12.sp)
                    // Date and time are formatted separately and joined with one space. For
                    // example, a formatted date "Jan 5" and time "2:00 PM" give "Jan 5 2:00 PM".
                    Text(
                        "${DateTimeUtils.formatReadableDate(item.start_date)} ${
                            DateTimeUtils.formatReadableTime(
                                item.start_time
                            )
                        }",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // The Spacer sets only a height, so in this Row it has zero width. It still counts
                // as one of the items that SpaceBetween spreads the free width across.
                Spacer(Modifier.height(12.dp))
                Column(horizontalAlignment = Alignment.End) {
                    Text("End Date", color = Color.Black, fontSize = 12.sp)
                    Text(
                        "${DateTimeUtils.formatReadableDate(item.end_date)} ${
                            DateTimeUtils.formatReadableTime(
                                item.end_time
                            )
                        }",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                Spacer(Modifier.height(12.dp))
                Column(horizontalAlignment = Alignment.End) {
                    Text("Filing  Date", color = Color.Black, fontSize = 12.sp)
                    // Unlike start and end, the filing time comes from one field, created_at,
                    // through a single combined date-time formatter.
                    Text(
                        DateTimeUtils.formatReadableDateTime(item.created_at),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Remarks
            item.remarks?.let {
                // The Remarks label and value appear only when remarks is non-null.
                Column(horizontalAlignment = Alignment.Start) {
                    Text("Remarks", color = Color.Black, fontSize = 13.sp)
                    Text(
                        it,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

        }
    }

}
