/*
 * Renders one violation as a tappable card inside a lazy list, with the class instance passed
 * wherever item content taking a scope and an index is expected. For each index it looks up the
 * violation, reads that violation's expanded and action-overlay flags from snapshot maps keyed by
 * violation id, and hands everything to ViolationCardColumnContent for the card body. A tap writes
 * the flipped flag back to the expanded map, and that write triggers recomposition with the new
 * value.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * One instance serves every index, so per-card state lives in the caller-owned maps and states
 * rather than in this object.
 */
class ViolationCardItem(
    private val items: List<ViolationResponse>,
    private val expandedMap: SnapshotStateMap<Int, Boolean>,
    private val actionOverlayMap: SnapshotStateMap<Int, Boolean>,
    private val theme: PropertyColors,
    private val context: Context,
    private val selectedImage: MutableState<Bitmap?>,
    private val remarks: MutableState<String>,
    private val showActionOverlay: MutableState<Boolean>,
    // Given by the mobile view only; see ViolationOverlayContent.
    private val nav: DestinationsNavigator? = null,
    private val propertyUuid: String = "",
    private val role: String = ""
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must match this list.
        val violation = items[index]
        val id = violation.id
        // A missing key counts as collapsed, so a card needs no map entry until its first tap.
        val isExpanded = expandedMap[id] ?: false
        val actionOverlay = actionOverlayMap[id] ?: false

        // The click lambda is remembered with isExpanded as a key, so it is rebuilt after each
        // toggle; a stale lambda would keep writing the same value.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    // Tapping the card toggles its expanded state
                    onClick = remember(id, isExpanded) { ExpandToggle(expandedMap, id, isExpanded) }
                ),
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.cardElevation(4.dp)
        ) {
            ViolationCardBody(
                theme = theme,
                isExpanded = isExpanded,
                violation = violation,
                id = id,
                actionOverlay = actionOverlay,
                context = context,
                selectedImage = selectedImage,
                actionOverlayMap = actionOverlayMap,
                remarks = remarks,
                showActionOverlay = showActionOverlay,
                nav = nav,
                propertyUuid = propertyUuid,
                role = role
            )
        }
    }


}

/**
 * Writes the inverse of the captured flag rather than reading the map: captured false stores true.
 */
private fun ExpandToggle(expandedMap: SnapshotStateMap<Int, Boolean>, id: Int, isExpanded: Boolean): () -> Unit =
    { expandedMap[id] = !isExpanded }

/**
 * The ColumnScope receiver lets this run inside Card's content; it forwards its arguments to
 * ViolationCardColumnContent in order and calls Content.
 */
@Composable
private fun ColumnScope.ViolationCardBody(
    theme: PropertyColors,
    isExpanded: Boolean,
    violation: ViolationResponse,
    id: Int,
    actionOverlay: Boolean,
    context: Context,
    selectedImage: MutableState<Bitmap?>,
    actionOverlayMap: SnapshotStateMap<Int, Boolean>,
    remarks: MutableState<String>,
    showActionOverlay: MutableState<Boolean>,
    nav: DestinationsNavigator?,
    propertyUuid: String,
    role: String
) = with(
    ViolationCardColumnContent(
        theme, isExpanded, violation, id, actionOverlay, context, selectedImage, actionOverlayMap, remarks,
        showActionOverlay, nav, propertyUuid, role
    )
) { Content() }
