/*
 * Renders the tablet layout for a property's work permits. It shows a create button and a
 * three-way paid filter, then either loading placeholders, an empty message or the filtered permit
 * list. The class owns no state. The permit list, filter, loading flag and subcategories all come
 * from the caller as Compose state, so changes made elsewhere recompose this view. The filter
 * buttons write filterPaid, which re-runs the filter on the next composition. Tapping a permit
 * opens its timeline file in the file viewer destination.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination
import net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.WorkPermitResponse
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * A fixed-height grey rounded card that carries the caller's shimmer. Its placeholder is always
 * visible, so it only makes sense inside the loading branch.
 */
@Composable
private fun PlaceholderItem(shimmerHighlight: PlaceholderHighlight) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .padding(8.dp)
            .placeholder(
                visible = true,
                color = Color.DarkGray,
                shape = RoundedCornerShape(12.dp),
                highlight = shimmerHighlight
            )
    )
}

/**
 * The mutable inputs are caller-owned MutableState and SnapshotStateList values. The caller's
 * writes to them, and this view's writes to filterPaid, are shared both ways.
 */
class WorkPermitPageTabletViewContent(
    private val permits: SnapshotStateList<WorkPermitResponse>,
    private val navigator: DestinationsNavigator,
    private val propertyUuid: String,
    private val colors: PropertyColors,
    private val isTenant: Boolean,
    private val filterPaid: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val shimmerHighlight: PlaceholderHighlight,
    private val subcategories: SnapshotStateList<Subcategory>,
) {

    /**
     * Makes the instance callable like a composable function that receives the scaffold padding.
     * The filtered list is rebuilt on every composition rather than remembered.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {

        // null shows all permits; "paid"/"unpaid" filter on the bill status
        val filteredWorkPermit = permits.filter {
            // The status is lowercased, so "Paid" and "PAID" both count as paid. A null status
            // never equals "paid", so it lands in the unpaid view. For example, statuses [Paid,
            // null, pending] give paid = [Paid] and unpaid = [null, pending]. A null filter or any
            // other string keeps every permit.
            when (filterPaid.value) {
                "paid" -> it.bill.status?.lowercase() == "paid"
                "unpaid" -> it.bill.status?.lowercase() != "paid"
                else -> true
            }

        }

        Column(
            Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color(0xFFF5F5F5))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(6.dp))
            // Opens the creation page for the same property, identified by propertyUuid.
            OutlinedButton(
                onClick = {
                    navigator.navigate(CreateWorkpermitPageDestination(propertyUuid))
                },
                modifier = Modifier
                    .fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colors.primary,
                ),
                border = BorderStroke(1.dp, colors.primary)
            ) {
                Text("Create Work Permit", color = colors.primary, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(10.dp))
            // A pill-shaped segmented control. The button whose value equals filterPaid gets a
            // white background and primary text, and the others are transparent with white text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = colors.primary.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(100.dp)
                    )
                    .padding(6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Setting filterPaid to null selects "All", matching the else branch of the filter
                // above.
                Button(
                    onClick = { filterPaid.value = null },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (filterPaid.value == null) Color.White else Color.Transparent
                    )
                ) {
                    Text(
                        "All",
                        color = if (filterPaid.value == null) colors.primary else Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The literal "paid" here must stay identical to the string tested in the filter,
                // or this button would fall through to showing everything.
                Button(
                    onClick = { filterPaid.value = "paid" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (filterPaid.value == "paid") Color.White else Color.Transparent
                    )
                ) {
                    Text(
                        "Paid",
                        color = if (filterPaid.value == "paid") colors.primary else Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Like "paid", the literal "unpaid" must stay identical to the string the filter
                // compares against.
                Button(
                    onClick = { filterPaid.value = "unpaid" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (filterPaid.value == "unpaid") Color.White else Color.Transparent
                    )
                ) {
                    Text(
                        "Unpaid",
                        color = if (filterPaid.value == "unpaid") colors.primary else Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))


            // Loading wins over results: while isLoading is true, five placeholders show even if
            // permits are already in the list.
            if (isLoading.value) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Five is a fixed count of skeleton cards, independent of how many permits
                    // will arrive.
                    items(5) {
                        PlaceholderItem(shimmerHighlight)


                    }
                }
            } else if (filteredWorkPermit.isEmpty()) {
                // Reached only after loading finishes. It also covers the case where permits exist
                // but none match the chosen filter.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "No Work Permits Found",
                        color = Color.Gray
                    )
                }
            } else {
                // This extra gap appears only above a non-empty list, so the list sits lower than
                // the placeholders.
                Spacer(modifier = Modifier.height(10.dp))

                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Each permit gets its own click callback plus the shared subcategories and
                    // isTenant flag.
                    items(filteredWorkPermit) { item ->

                        WorkpermitComponent(item, isTenant, {
                            // Permits with a null timeline do nothing when clicked.
                            item.timeline?.let {
                                // The file URL is BASE_DOMAIN + "/storage/" + the timeline path.
                                // The viewer title is the last path segment, so
                                // "permits/7/plan.pdf" yields "plan.pdf", and a path without a
                                // slash is used whole.
                                navigator.navigate(
                                    WorkPermitFileViewerPageDestination(
                                        RetrofitInstance.BASE_DOMAIN + "/storage/" + it,
                                        it.substringAfterLast('/')
                                    )
                                )
                            }
                        }, subcategories)

                    }
                }
            }

        }
    }


}
