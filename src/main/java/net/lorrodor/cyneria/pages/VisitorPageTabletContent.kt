/*
 * Renders a scrolling, padded column of visitor cards for the tablet layout, or a centred gray
 * placeholder when the list is empty. For each visitor it maps the lowercased status to a color
 * from the supplied theme. It then passes the visitor, that color and the shared scope, user
 * state, context and property id to VisitorPageTabletViewContent, which draws the card body.
 * Because visitors is a SnapshotStateList and errorMessageState a MutableState, changes made to
 * them elsewhere recompose this column. Any current error text is shown in red below the list.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

@Composable
fun VisitorPageTabletContent(
    innerPadding: PaddingValues,
    visitors: SnapshotStateList<VisitorResponse>,
    colors: PropertyColors,
    scope: CoroutineScope,
    userState: State<User?>,
    context: Context,
    propertyUuid: String,
    errorMessageState: MutableState<String?>,

    ) {
    // Remembered so the scroll position survives recompositions; with verticalScroll on a plain
    // Column, every card is composed at once rather than lazily.
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp)
            .verticalScroll(scroll),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (visitors.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "No visitors found", color = Color.Gray)
            }
        } else {
            visitors.forEach { v ->
                val status = v.status.lowercase()
                // Matching ignores case because status was lowercased, so "APPROVED" and
                // "Approved" both get colors.primary; any other status falls back to gray.
                val statusColor = when (status) {
                    "approved" -> colors.primary
                    "pending" -> colors.accent
                    "declined" -> colors.secondary
                    else -> Color.Gray
                }

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    elevation = CardDefaults.cardElevation(4.dp)
                ) {
                    VisitorPageTabletViewContent(
                        theme = colors,
                        visitor = v,
                        scope = scope,
                        userState = userState,
                        context = context,
                        propertyUuid = propertyUuid,
                        color = statusColor
                    )
                }
            }
        }
        // Shown after the list or the placeholder, and only while the state holds a non-null
        // message; setting it back to null removes the text.
        errorMessageState.value?.let{
            Text(
                text = it, color = Color.Red
            )
        }
    }

}
