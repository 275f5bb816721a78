/*
 * Shows a full-width outlined button that carries either a prompt or the caller's current value,
 * and on tap opens a centred popup for choosing a month, an hour and a quarter-hour minute. The
 * chosen parts live as local state inside the popup. Only the confirm button turns them into a
 * calendar, formats that as text and hands the string to onDateTimeSelected before closing. The
 * picker never stores the result: the caller must keep it and pass it back as dateTime for the
 * button to show it. Cancel, a tap outside and confirm all close the popup by setting the one
 * showPicker flag to false.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.staggeredgrid.LazyHorizontalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The composable is stateless about the value. dateTime is only displayed and is never parsed back
 * into the picker. themeColor tints the border, the prompt, the popup title, the selected grid
 * items and the confirm button.
 */
@Composable
fun DateTimePicker(
    dateTime: String,
    onDateTimeSelected: (String) -> Unit,
    themeColor: Color
) {
    // Plain remember keeps this flag across recompositions, and it is the only thing that puts the
    // popup into the composition.
    var showPicker by remember { mutableStateOf(false) }

    // Main Button (always visible) - Long button similar to ExposedDropdownMenu
    OutlinedButton(
        onClick = { showPicker = true },
        modifier = Modifier
            .fillMaxWidth(),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = themeColor
        ),
        border = BorderStroke(1.dp, themeColor)
    ) {

        // An empty value shows the prompt in the theme color. A chosen value shows in black.
        Text(
            text = if (dateTime.isEmpty()) "Select Valid Until Date & Time" else dateTime,
            color = if (dateTime.isEmpty()) themeColor else Color.Black
        )
    }
    // When the flag turns false, the whole popup leaves the composition and its remembered
    // selections are dropped. That is what makes each opening start fresh.
    if (showPicker) {
        // Tapping outside the popup dismisses it without selecting, just like Cancel.
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = { showPicker = false }
        ) {
            // Takes 95% of the width the popup is given and only as much height as the column
            // needs. The 16dp rounded corners and the tonal elevation set it apart from the screen
            // behind.
            Surface(
                modifier = Modifier
                    .fillMaxWidth(0.95f)
                    .wrapContentHeight(),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp
            ) {
                // These are remembered inside the popup, so each opening starts again from the
                // current year, month, day, hour and minute. The previous selection is not
                // restored, even when `dateTime` already holds a value.
                var selectedYear by remember { mutableStateOf(Calendar.getInstance().get(Calendar.YEAR)) }
                // Holds 0 to 11. Only the two arrow buttons change it, and their wrap logic keeps
                // it inside that range.
                var selectedMonth by remember { mutableStateOf(Calendar.getInstance().get(Calendar.MONTH)) }
                // Stays at the day of the month read at opening while the month and year move. For
                // example, day 31 with the month stepped to April (3) comes out as May 1 once the
                // lenient calendar resolves it on confirm.
                var selectedDay by remember { mutableStateOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) }
                // HOUR_OF_DAY yields 0 to 23, the same range as the hour grid, so the current hour
                // starts out highlighted.
                var selectedHour by remember { mutableStateOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) }
                // Opening at minute 37 leaves every minute button unhighlighted, because only 0,
                // 15, 30 and 45 can match by equality.
                var selectedMinute by remember { mutableStateOf(Calendar.getInstance().get(Calendar.MINUTE)) }

                // Stacks the title, the month card, the time card and the action row, 16dp apart.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Title
                    Text(
                        text = "Select Valid Until Date & Time",
                        style = MaterialTheme.typography.titleMedium,
                        color = themeColor,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )

                    // CALENDAR COMPONENT
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = themeColor.copy(alpha = 0.05f))
                    ) {
                        // Only the month navigation row sits in this column, so the card is that
                        // row's height plus 16dp of padding on each side.
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Month Navigation
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // `Calendar` months are 0-based, January being 0. Stepping back
                                // from 0 wraps to 11 and moves to the previous year, and stepping
                                // forward from 11 wraps to 0 in the next year.
                                IconButton(
                                    onClick = {
                                        if (selectedMonth == 0) {
                                            selectedMonth = 11
                                            // The year has no limit in either direction, and it
                                            // changes only together with a month wrap.
                                            selectedYear--
                                        } else {
                                            selectedMonth--
                                        }
                                    }
                                ) {
                                    // The content description is what accessibility services
                                    // announce for this icon-only button.
                                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Previous Month")
                                }

                                // The month name is formatted in the device locale from a fresh
                                // calendar with only the month replaced. The year shown next to it
                                // comes from `selectedYear`.
                                Text(
                                    text = "${
                                        SimpleDateFormat("MMMM", Locale.getDefault()).format(
                                            Calendar.getInstance().apply {
                                                set(Calendar.MONTH, selectedMonth)
                                            }.time
                                        )
                                    } $selectedYear",
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )

                                // Mirrors the back button. Month 11 wraps to 0 and the year goes
                                // up by one, so December of year Y steps to January of Y + 1.
                                IconButton(
                                    onClick = {
                                        if (selectedMonth == 11) {
                                            selectedMonth = 0
                                            selectedYear++
                                        } else {
                                            selectedMonth++
                                        }
                                    }
                                ) {
                                    // The arguments here are positional: the vector first, then
                                    // the content description.
                                    Icon(Icons.AutoMirrored.Filled.ArrowForward, "Next Month")
                                }
                            }
                        }
                    }

                    // TIME PICKER COMPONENT
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = themeColor.copy(alpha = 0.05f))
                    ) {
                        // Holds the heading, the hour card and the minute card, 12dp apart, all on
                        // the faint 5% alpha card.
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // The heading is in titleSmall and the theme colour, so it reads as a
                            // step below the popup title.
                            Text(
                                text = "Select Time",
                                style = MaterialTheme.typography.titleSmall,
                                color = themeColor,
                                fontWeight = FontWeight.Bold
                            )

                            // Hour Selection (0-23)
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = themeColor.copy(alpha = 0.1f))
                            ) {
                                // The 8dp inner padding keeps the caption and the grid off the
                                // edges of the slightly darker 10% alpha card.
                                Column(modifier = Modifier.padding(8.dp)) {
                                    Text("Hour", style = MaterialTheme.typography.labelSmall)
                                    // The grid has six fixed rows, so the 24 hours lay out as four
                                    // columns. The grid scrolls horizontally if the width is
                                    // short.
                                    LazyHorizontalStaggeredGrid(
                                        rows = StaggeredGridCells.Fixed(6),
                                        modifier = Modifier.fillMaxWidth().height(80.dp)
                                    ) {
                                        // Hours run from 0 to 23 in 24-hour form. Each label is
                                        // zero-padded, e.g. 7 shows as "07".
                                        items((0..23).toList()) { hour ->
                                            TextButton(
                                                onClick = { selectedHour = hour },
                                                modifier = Modifier
                                                    .padding(4.dp)
                                                    .size(40.dp),
                                                colors = ButtonDefaults.textButtonColors(
                                                    contentColor = if (selectedHour == hour)
                                                        themeColor else themeColor.copy(alpha = 0.6f)
                                                )
                                            ) {
                                                // The selected hour is marked twice: by bold weight
                                                // here and by the full theme colour on its button.
                                                // Every other hour shows at 60% alpha in normal
                                                // weight.
                                                Text(
                                                    text = hour.toString().padStart(2, '0'),
                                                    fontWeight = if (selectedHour == hour)
                                                        FontWeight.Bold else FontWeight.Normal
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // Minute Selection (0, 15, 30, 45)
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = themeColor.copy(alpha = 0.1f))
                            ) {
                                // Same card layout as the hour card, but the grid below is a
                                // single 60dp row of larger 50dp buttons.
                                Column(modifier = Modifier.padding(8.dp)) {
                                    Text("Minute", style = MaterialTheme.typography.labelSmall)
                                    // A single row holds the four quarter-hour choices. On
                                    // confirm, a minute taken from the clock at opening time is
                                    // kept as it is unless one of these is picked.
                                    LazyHorizontalStaggeredGrid(
                                        rows = StaggeredGridCells.Fixed(1),
                                        modifier = Modifier.fillMaxWidth().height(60.dp)
                                    ) {
                                        // Four fixed values. A tap writes the exact value, so
                                        // after picking 30 the confirmed text ends in ":30"
                                        // whatever the clock minute was at opening.
                                        items(listOf(0, 15, 30, 45)) { minute ->
                                            TextButton(
                                                onClick = { selectedMinute = minute },
                                                modifier = Modifier
                                                    .padding(4.dp)
                                                    .size(50.dp),
                                                colors = ButtonDefaults.textButtonColors(
                                                    contentColor = if (selectedMinute == minute)
                                                        themeColor else themeColor.copy(alpha = 0.6f)
                                                )
                                            ) {
                                                // Uses the same padding and highlight rule as the
                                                // hour labels, so 0 shows as "00" and the picked
                                                // minute turns bold.
                                                Text(
                                                    text = minute.toString().padStart(2, '0'),
                                                    fontWeight = if (selectedMinute == minute)
                                                        FontWeight.Bold else FontWeight.Normal
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // ACTION BUTTONS
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Cancel only closes the popup. The callback is not invoked and the
                        // previously chosen value stays.
                        OutlinedButton(
                            onClick = { showPicker = false },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = themeColor
                            ),
                            border = BorderStroke(1.dp, themeColor)
                        ) {
                            // Both action buttons carry weight 1f, so Cancel and confirm take
                            // equal halves of the row minus the 16dp spacer.
                            Text("Cancel")
                        }

                        // The confirm button that follows builds the result from a calendar set
                        // field by field. Seconds and milliseconds stay at the current clock
                        // values but are not in the output. Calendar is lenient, so a day past the
                        // month's end rolls into the next month. The pattern "MMM dd, yyyy HH:mm"
                        // uses the device locale. For example, hour 9 and minute 0 end in "09:00",
                        // and the month abbreviation changes with the language.
                        Spacer(modifier = Modifier.width(16.dp))

                        // confirm button then callback
                        Button(
                            onClick = {
                                // Set the time
                                val finalCalendar = Calendar.getInstance()
                                finalCalendar.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)

                                // Format for display
                                val formattedDateTime = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())
                                    .format(finalCalendar.time)

                                onDateTimeSelected(formattedDateTime)
                                showPicker = false
                            },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = themeColor
                            )
                        ) {
                            // The callback gets only the formatted text, not a Date or
                            // milliseconds. Code that needs the moment back has to parse "MMM dd,
                            // yyyy HH:mm" in the same locale.
                            Text("Set Date & Time")
                        }
                    }
                }
            }
        }
    }
}
