/*
 * Builds the attachments and workers part of a work-permit form as Compose content that goes into
 * the caller's column. All form state is owned by the caller and passed in: the picked drawing
 * URIs, the name and scope text, the chosen ID URI and the worker list. Writes to that state drive
 * recomposition. The picker buttons only launch the caller's activity-result launchers, and this
 * code shows whatever `drawingUris` and `personnelValidIdUri` currently hold. Adding a worker goes
 * through `addPersonnel`, which checks the three inputs, appends a `WorkPermitWorker` and clears
 * the inputs; the card at the bottom lists `personnelList` and lets each entry be removed.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.WorkPermitWorker
import net.lorrodor.cyneria.ui.theme.PropertyColors

@Composable
private fun CardTitleContent(theme: PropertyColors) {
    Text(
        text = "Attachments",
        color = theme.primary,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(12.dp)
    )
}

@Composable
private fun OutlinedButtonLabel(theme: PropertyColors) {
    Text(
        text = "Pick Drawings",
        color = theme.primary,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
private fun NameFieldLabel(theme: PropertyColors) {
    Text(
        text = "Name",
        color = theme.primary,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
private fun ScopeFieldLabel(theme: PropertyColors) {
    Text(
        text = "Scope of Work",
        color = theme.primary,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Reading `personnelValidIdUri.value` here subscribes this label to that state, so it recomposes
 * whenever the URI is set or cleared, for example when `addPersonnel` resets it to null after a
 * successful add.
 */
@Composable
private fun ValidIdButtonLabel(theme: PropertyColors, personnelValidIdUri: MutableState<Uri?>) {
    Text(
        text = if (personnelValidIdUri.value != null)
            "Valid ID Selected ✅"
        else
            "Pick Valid ID",
        color = theme.primary,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
private fun AddWorkerButtonLabel(theme: PropertyColors) {
    Text(
        text = "Add Worker",
        color = theme.primary,
        fontSize = 16.sp,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
private fun AddedWorkersContent(personnelList: SnapshotStateList<WorkPermitWorker>) {
    Column(
        modifier = Modifier.padding(8.dp)
    ) {
        // An empty list shows a grey placeholder line instead of rows.
        if (personnelList.isEmpty()) {
            Text("No workers added yet.", color = Color.Gray, fontSize = 14.sp)
        } else {
            // Rows are identified only by their position, so each delete button captures the index
            // from this composition. Deleting index 1 of three workers recomposes the list, and
            // the former index 2 becomes index 1.
            personnelList.forEachIndexed { index, worker ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // `weight(1f)` gives the text all the width the icon does not need, which
                    // keeps the delete icon at the right edge even for long names.
                    Text(
                        "${worker.name} - ${worker.scope_of_work}",
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // `removeAt` on the `SnapshotStateList` is itself the change notification, so
                    // the card recomposes without any extra state write.
                    IconButton(
                        onClick = { personnelList.removeAt(index) },

                    ) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
                Divider(color = Color.LightGray.copy(alpha = 0.3f), thickness = 0.dp)
            }
        }
    }
}

@Composable
internal fun ColumnScope.WorkpermitPersonnelContent(theme: PropertyColors,
                                                    drawingLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
                                                    isTenant: Boolean,
                                                    leaseLauncher: ManagedActivityResultLauncher<String, Uri?>,
                                                    personnelIdLauncher: ManagedActivityResultLauncher<String, Uri?>,
                                                    context: Context,
                                                    drawingUris: MutableState<List<Uri>>,
                                                    personnelName: MutableState<String>,
                                                    personnelScope: MutableState<String>,
                                                    personnelValidIdUri: MutableState<Uri?>,
                                                    personnelList: SnapshotStateList<WorkPermitWorker>) {
    // The header is a square-cornered card tinted with the primary colour at 10% alpha, and its
    // only content is the title text.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.1f)),
        content = { CardTitleContent(theme) }
    )
    Spacer(modifier = Modifier.height(16.dp))
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // These button colours are built once per composition and shared by the drawing picker
        // below.
        val outlinedColors = ButtonDefaults.outlinedButtonColors(
            contentColor = theme.primary
        )

        // Drawing picker button
        OutlinedButton(
            onClick = { drawingLauncher.launch("*/*") },
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(2.dp, theme.primary),
            colors = outlinedColors,
            shape = RoundedCornerShape(10.dp),
            content = { OutlinedButtonLabel(theme) }
        )

        // The drawing list is laid out only when at least one URI has been picked, so the spacer
        // does not leave a gap otherwise.
        if (drawingUris.value.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
            ) {
                drawingUris.value.forEachIndexed { index, uri ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // `lastPathSegment` can be null, and in that case the row falls back to a
                        // fixed label rather than showing nothing.
                        Text(
                            text = uri.lastPathSegment ?: "Unknown File",
                            fontSize = 16.sp,
                            color = Color.Black,
                            modifier = Modifier.weight(1f)
                        )
                        // The state is replaced with a new list rather than changed in place,
                        // because a `MutableState` notifies only when a new value is assigned. For
                        // example, with drawings [a, b, c], deleting index 1 assigns [a, c].
                        IconButton(
                            onClick = {
                                drawingUris.value = drawingUris.value.toMutableList().apply {
                                    removeAt(index)
                                }
                            },
                            content = { Icon(Icons.Default.Delete, contentDescription = "Delete") }
                        )
                    }
                    Divider(
                        color = Color.LightGray.copy(alpha = 0.3f)
                    )
                }
            }
        }
        // The lease upload is offered only when `isTenant` is true. Its result goes to the
        // caller's `leaseLauncher`, and nothing in this section displays it.
        if (isTenant) {
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = { leaseLauncher.launch("*/*") },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Upload Lease") }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Personnel section



        Text(
            text = "Workers",
            style = MaterialTheme.typography.titleMedium,
            fontSize = 20.sp,
            color = Color.Black
        )


        // Each keystroke is written straight back to the caller's state, which is what
        // `addPersonnel` later reads and clears.
        OutlinedTextField(
            value = personnelName.value,
            onValueChange = { personnelName.value = it },
            label = { NameFieldLabel(theme= theme) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
            textStyle = TextStyle(color = Color.Black),
            colors = outlinedColors(theme.primary)
        )

        OutlinedTextField(
            value = personnelScope.value,
            onValueChange = { personnelScope.value = it },
            label = { ScopeFieldLabel(theme= theme) },
            colors = outlinedColors(theme.primary),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
            textStyle = TextStyle(color = Color.Black)
        )


        Spacer(modifier = Modifier.height(10.dp))


        // The ID picker uses a single-URI launcher, so picking again replaces the earlier choice
        // rather than adding to it.
        OutlinedButton(
            onClick = { personnelIdLauncher.launch("*/*") },
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(2.dp, theme.primary),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
            content = { ValidIdButtonLabel(theme= theme, personnelValidIdUri = personnelValidIdUri ) }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The button only forwards the shared state objects; all validation and resetting happens
        // in `addPersonnel`.
        Button(
            onClick = { addPersonnel(personnelList, context, personnelName, personnelScope, personnelValidIdUri) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = theme.primary.copy(alpha = 0.2f),
                contentColor = theme.primary,


                ),
            content = { AddWorkerButtonLabel(theme= theme) }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Scrollable Added Personnel Card
        val scrollState = rememberScrollState()

        // This column scrolls on its own through `verticalScroll`, separately from the fields
        // above it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Added Workers",
                color = Color.Black,
                style = MaterialTheme.typography.titleMedium.copy(fontSize = 20.sp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Card with scrollable list
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.1f)),
                content = { AddedWorkersContent(personnelList = personnelList) }
            )
        }
    }
}

/**
 * Validates the pending worker inputs and either appends a new worker and resets the inputs, or
 * shows a toast and leaves everything unchanged. It must run on the main thread, because it writes
 * snapshot state and shows a `Toast`.
 */
private fun addPersonnel(
    personnelList: SnapshotStateList<WorkPermitWorker>,
    context: Context,
    name: MutableState<String>,
    scope: MutableState<String>,
    validIdUri: MutableState<Uri?>
) {
    // Logs the raw inputs before validation, so failed attempts are logged too.
    Log.d(
        "PersonnelButton",
        "Name: ${name.value}, Scope: ${scope.value}, ValidIdUri: ${validIdUri.value}"
    )

    // All three inputs are required, and `isNotBlank` also rejects whitespace-only text. A name of
    // "  " fails, and so does a scope of "Welding" when no ID has been picked.
    if (name.value.isNotBlank() && scope.value.isNotBlank() && validIdUri.value != null) {
        // The condition above has just checked that `validIdUri.value` is not null, which is why
        // `!!` is used for the ID. The result of `uriToFile` is stored as `valid_id`.
        personnelList.add(
            WorkPermitWorker(
                name = name.value,
                scope_of_work = scope.value,
                valid_id = uriToFile(context, validIdUri.value!!)
            )
        )
        Log.d("PersonnelButton", "Added personnel: ${name.value} - ${scope.value}")
        // Clearing the three states after a successful add empties both text fields and switches
        // the ID button label back to "Pick Valid ID", ready for the next worker.
        name.value = ""
        scope.value = ""
        validIdUri.value = null
    } else {
        // On failure nothing is added or cleared, so the user can complete the missing field and
        // press the button again.
        Toast.makeText(context, "Please fill all fields and pick a valid ID", Toast.LENGTH_SHORT).show()
    }
}
