/*
 * Draws the schedule section of a work-permit form: a tinted "Schedule" header, a weekend notice,
 * start and end date pickers, and a timeline upload button with a row naming the chosen file.
 * WorkpermitScheduleContent keeps the caller's states and launcher, and the caller invokes it like
 * a function, passing its own ColumnScope. The date pickers write into startDateState and
 * endDateState. For the timeline, this card only shows timelineUri and sets it back to null on
 * remove; nothing here stores a picked file into it. The launcher is held in a Ref.ObjectRef and
 * read only when the button is pressed, so its element must be assigned before the first click.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Shows the themed "Schedule" title with 12dp padding. It is declared on ColumnScope but uses
 * nothing from that scope, so the receiver only limits where it can be called.
 */
@Composable
private fun ColumnScope.PrimaryTintedCardContent(theme: PropertyColors) {
    Text(
        text = "Schedule",
        color = theme.primary,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(12.dp)
    )
}

/**
 * Renders the work-permit card's date and timeline fields. The caller owns every state it
 * receives, and this card reads and writes them directly.
 */
class WorkpermitScheduleContent(
    private val theme: PropertyColors,
    private val startDateState: MutableState<String>,
    private val endDateState: MutableState<String>,
    private val timelineLauncher: Ref.ObjectRef<ManagedActivityResultLauncher<String, Uri?>>,
    private val timelineUri: MutableState<Uri?>
) {
    /**
     * Being an operator invoke, an instance can be called as content(scope). The scope arrives as
     * a parameter, not as a receiver, so the caller must pass its Column's scope explicitly. The
     * outer white card holds the header band, a 16dp gap and the padded field column.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // The header band is full width with square corners and primary at 10% alpha, so it
            // reads as a tinted strip across the top of the white card.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RectangleShape,
                colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.1f)),
            ) {
                // This is called on the caller's ColumnScope, not on the inner Card's scope.
                columnScope.PrimaryTintedCardContent(theme = theme)
            }
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This notice is only text, and nothing in this card rejects weekend dates.
                val warnColor = Color(0xFFFF9800)
                Text(
                    text = "Caution: No scheduling on weekends (Saturday & Sunday).",
                    style = MaterialTheme.typography.labelSmall,
                    color = warnColor,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(12.dp))
                // The picker receives the state itself, so the chosen date is written back to the
                // caller.
                WorkPermitDatePicker("Start Date", startDateState, theme.primary)
                Spacer(Modifier.height(12.dp))
                WorkPermitDatePicker("End Date", endDateState, theme.primary)
                Spacer(Modifier.height(12.dp))
                OutlinedButton(
                    onClick = {
                        timelineLauncher.element.launch("*/*")
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = theme.primary
                    ),
                    border = BorderStroke(2.dp, theme.primary)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Upload,
                            contentDescription = "Upload Icon",
                            tint = theme.primary
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            text = "Upload Timeline of Work",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                // Copied to a local because a MutableState read cannot be smart-cast. The null
                // check below then makes selectedUri non-null inside the block.
                val selectedUri = timelineUri.value
                // The file row and its divider appear only once a URI is set. Clearing it through
                // the close button removes both on the next recomposition.
                if (selectedUri != null) {
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                            .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // lastPathSegment is null when the URI has no path, so a fixed label is
                        // shown instead. For content URIs this is the last path segment, which
                        // need not match the file's display name.
                        val fileName = selectedUri.lastPathSegment
                            ?: "Unknown File"
                        // weight(1f) with one ellipsized line lets a long name shrink, so the
                        // close button stays in the row.
                        Text(
                            text = fileName,
                            modifier = Modifier.weight(1f),
                            color = Color.Black,
                            fontSize = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // ✅ Remove file
                        IconButton(onClick = { timelineUri.value = null }, modifier = Modifier.size(24.dp)) {
                            Icon(
                                Icons.Default.Close,
                                contentDescription = "Remove",
                                tint = Color.Unspecified
                            )
                        }
                    }
                    // The divider is drawn only under a shown file row, never when no file is
                    // selected.
                    Divider(color = Color.LightGray.copy(alpha = 0.3f))
                }
            }
        }
    }
}
