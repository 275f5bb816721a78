/*
 * Draws a scrollable list of equipment entries, each with bold Name, Model and Remarks labels
 * beside their values, a Remove button on the right and a faint divider below. The scroll position
 * and the list live in holders passed in by the caller. The list holder is both read to build the
 * rows and replaced when an entry is removed, so Compose redraws the list after each removal.
 * Content is an extension on ColumnScope, so it can only be called inside a Column's content
 * block.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.Equipment
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * The caller creates and keeps these holders, so the scroll position and the list last as long as
 * the caller holds them.
 */
class EquipmentColumnContent(
    private val equipmentScroll: ScrollState,
    private val equipmentList: MutableState<List<Equipment>>,
    private val theme: PropertyColors,
) {
    @Composable
    fun ColumnScope.Content() {
        // Padding comes after verticalScroll, so the 12dp margin sits inside the scrolling area
        // and moves with the entries.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(equipmentScroll)
                .padding(12.dp)
        ) {

            // Reading equipmentList.value here makes this block re-run whenever a new list is
            // assigned. Entries carry no key, so each row is tied to its index: after removing the
            // entry at index 1 of three, the former third entry is drawn at index 1.
            equipmentList.value.forEachIndexed { index, eqp ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                ) {
                    // Header row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Name and Model are separated by a 6dp spacer, but Remarks follows Model
                        // directly with no gap.
                        Column(  ) {
                            Row(  ) {
                                Text(
                                    text = "Name: ",
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                // The template turns the value into text with toString, so if the
                                // property can be null, a null value shows as the word null.
                                Text(
                                    text = "${eqp.equipment_name}",
                                    color = Color.Black,
                                    fontSize = 16.sp ,
                                )
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            Row(  ) {
                                Text(
                                    text = "Model: ",
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    text = "${eqp.model}",
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                )
                            }
                            Row(  ) {
                                Text(
                                    text = "Remarks: ",
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    text = "${eqp.remarks}",
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                )
                            }
                        }

                        // Removal copies the list, drops the entry at the index captured at the
                        // last composition, then assigns the copy. A new list instance is what
                        // triggers the redraw, since changing the old list in place would not. For
                        // example, tapping Remove on B in [A, B, C] removes index 1 and leaves [A,
                        // C].
                        Button(
                            onClick = {
                                val updated = equipmentList.value.toMutableList()
                                updated.removeAt(index)
                                equipmentList.value = updated
                            },
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.secondary.copy(alpha = 0.1f),
                                contentColor = theme.secondary
                            ),
                            content = {
                                androidx.compose.foundation.layout.Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(text = "Remove", fontSize = 14.sp)
                                }
                            }
                        )
                    }

                    // A divider follows every entry, the last one included, so the list always
                    // ends with a line.
                    Divider(
                        modifier = Modifier.padding(vertical = 8.dp),
                        thickness = 1.dp,
                        color = Color.LightGray.copy(alpha = 0.3f)
                    )
                }
            }
        }
    }

}
