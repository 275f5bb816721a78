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

class AmenityCardContent(
    private val theme: PropertyColors,
    private val item: ReserveResponse
) : @Composable ColumnScope.() -> Unit {

    /**
     * The ColumnScope receiver arrives as card but is never used; all layout happens inside the
     * nested Column below.
     */
    @Composable
    override fun invoke(card: ColumnScope) {
        // Background is applied before padding, so the gradient also fills the 16.dp inset. The
        // gradient runs from theme.background to white, and spacedBy puts 6.dp between each
        // section.
        Column(
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            theme.background,
                            Color.White
                        )
                    )
                )
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                ) {
                    Text(
                        text = "Amenity",
                        color = Color.Black,
                        fontSize = 13.sp,
                    )
                    Text(
                        text = item.amenity.amenity,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    // Only the exact lowercase strings "pending" and "approved" get theme colours;
                    // any other value, including "Pending", falls back to gray. The badge fill is
                    // the text colour at 15% alpha.
                    val (textColor, bgColor) = when (item.status) {
                        "pending" -> theme.accent to theme.accent.copy(alpha = 0.15f)
                        "approved" -> theme.primary to theme.primary.copy(alpha = 0.15f)
                        else -> Color.Gray to Color.Gray.copy(alpha = 0.15f)
                    }

                    // RoundedCornerShape(20) is a percentage, so corners curve at 20% of the
                    // badge's shorter side.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20))
                            .background(bgColor)
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                    ) {
                        // Only the first character is uppercased: "pending" becomes "Pending", and
                        // an empty status stays empty.
                        Text(
                            text = item.status.replaceFirstChar { it.uppercase() },
                            color = textColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

            }


            Column {
                Text(
                    text = "Owner",
                    color = Color.Black,
                    fontSize = 13.sp,
                )
                Text(
                    text = item.owner.owner,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Text(
                text = "Schedule",
                color = Color.Black,
                fontSize = 13.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {

                Column {
                    Text(
                        text = "Start Date",
                        color = Color.Black,
                        fontSize = 12.sp,
                    )
                    Text(
                        text = "${
                            DateTimeUtils.formatReadableDate(item.start_date)
                        } ${
                            DateTimeUtils.formatReadableTime(
                                item.start_time
                            )
                        }",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // This Spacer has no width, so it is just a third child for SpaceBetween to place
                // between the date columns. It keeps the row at least 12.dp tall.
                Spacer(modifier = Modifier.height(12.dp))
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = "End Date",
                        color = Color.Black,
                        fontSize = 12.sp,
                    )
                    Text(
                        text = "${
                            DateTimeUtils.formatReadableDate(
                                item.end_date
                            )
                        } ${
                            DateTimeUtils.formatReadableTime(
                                item.end_time
                            )
                        }",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

            }

            // A null remarks value drops the whole section. An empty string still shows the label
            // above a blank value.
            item.remarks?.let { remarks ->
                Column {
                    Text(
                        text = "Remarks",
                        color = Color.Black,
                        fontSize = 13.sp,
                    )
                    Text(
                        text = remarks,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
