/*
 * Renders a vertically scrolling list of visitor cards, or a gray "No visitors found" placeholder
 * when the list is empty, with any error text below. Each card gets a status color and the shared
 * scope, user, context and slug. It also gets a callback that writes an updated visitor back into
 * the same SnapshotStateList. Because that list is snapshot state, the write causes this column to
 * recompose with the new data.
 */
package net.lorrodor.cyneria.pages

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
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

import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.VisitorResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

@Composable
fun VisitorPageMobileViewContent(
    innerPadding: PaddingValues,
    visitors: SnapshotStateList<VisitorResponse>,
    colors: PropertyColors,
    scope: CoroutineScope,
    user: State<User?>,
    context: Context,
    slug: String,
    errorMessage: MutableState<String?>
) {
    // The scroll modifier wraps the whole column, so the placeholder and error text scroll along
    // with the cards. The caller's innerPadding is applied before the extra 16dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (visitors.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "No visitors found",
                    color = Color.Gray,
                )
            }
        } else {
            // The status is lowercased with Locale.ROOT, so "Approved" and "APPROVED" both map to
            // colors.primary. Any status outside the three listed falls back to gray.
            visitors.forEach { visitor ->
                val statusColor = when (visitor.status.lowercase(Locale.ROOT)) {
                    "pending" -> colors.accent
                    "declined" -> colors.secondary
                    "approved" -> colors.primary
                    else -> Color.Gray
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {

                    // The trailing lambda replaces the entry found by indexOf, which compares with
                    // equals, so the first equal element is overwritten. The visitor must still be
                    // in the list when the callback runs.
                    VisitorPageMobileViewCardContent(
                        colors,
                        visitor,
                        scope,
                        user,
                        context,
                        slug,
                        statusColor
                    ) { visitors[visitors.indexOf(visitor)] = it }
                }
            }
        }
        // The error text is drawn in both branches, after the placeholder or the cards, and only
        // while errorMessage holds a non-null value.
        errorMessage.value?.let { Text(it, color = Color.Red) }
    }
}
