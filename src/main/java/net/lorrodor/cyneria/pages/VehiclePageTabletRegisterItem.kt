/*
 * Builds the vehicle registration form shown as a lazy-list item on the tablet vehicle page, with
 * five text fields, two image pickers and Cancel and Submit buttons. Every form value lives in
 * caller-owned state handles that the private class only reads and writes, so the same values
 * persist across recompositions and are visible to the caller. On Submit a coroutine on the
 * caller's scope uploads the chosen images to two storage buckets one after the other, inserts a
 * "vehicles" row that carries their public URLs, and then resets all state and closes the dialog
 * whatever the outcome. The public function at the end is the only way in: it wraps its arguments
 * in the class and runs its composable within the caller's LazyItemScope.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.storage.storage

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Bundles every state handle and dependency the form needs so that RegisterItem can take no
 * parameters. The caller creates and owns all the MutableState objects, so their values outlive
 * this short-lived wrapper, which is rebuilt on each call of VehiclePageTabletViewItem.
 */
private class VehiclePageTabletRegisterItem(
    private val theme: PropertyColors,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val orcrPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val makeState: MutableState<String>,
    private val modelState: MutableState<String>,
    private val yearState: MutableState<String>,
    private val plateNumberState: MutableState<String>,
    private val remarksState: MutableState<String>,
    private val imageUriState: MutableState<Uri?>,
    private val orcrUriState: MutableState<Uri?>,
    private val userState: State<User?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val propertyUuid: String?,
    private val nav: DestinationsNavigator,
    private val showRegisterDialogState: MutableState<Boolean>,
    private val submitBtnTextState: MutableState<String>,
    private val availStickerState: MutableState<String>
) {
    /**
     * Emits the heading, fields and buttons in order as siblings; any vertical layout between them
     * comes from the caller's lazy item. Each field writes every keystroke straight into its
     * state, so Submit always reads the latest text without any separate save step.
     */
    @Composable
    fun LazyItemScope.RegisterItem() {
        Text(
            "Register Vehicle",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = theme.primary
        )
        // Make, model, year and plate are capped at one visible line, while Remarks below has no
        // maxLines and can grow. The year is kept as free text here and sent to the insert
        // unparsed.
        OutlinedTextField(
            value = makeState.value,
            onValueChange = { makeState.value = it },
            label = { Text("Make (Toyota, Tesla, etc.)") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedTextColor = Color.Black,
                focusedTextColor = Color.Black,
                cursorColor = Color.DarkGray,
                focusedBorderColor = theme.primary,
                unfocusedBorderColor = Color.Gray,
                focusedPlaceholderColor = theme.primary,
                unfocusedPlaceholderColor = Color.LightGray
            )
        )
        // Model
        OutlinedTextField(
            value = modelState.value,
            onValueChange = { modelState.value = it },
            label = { Text("Model") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedTextColor = Color.Black,
                focusedTextColor = Color.Black,
                cursorColor = Color.DarkGray,
                focusedBorderColor = theme.primary,
                unfocusedBorderColor = Color.Gray,
                focusedPlaceholderColor = theme.primary,
                unfocusedPlaceholderColor = Color.LightGray
            )
        )
        // Year
        OutlinedTextField(
            value = yearState.value,
            onValueChange = { yearState.value = it },
            label = { Text("Year") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedTextColor = Color.Black,
                focusedTextColor = Color.Black,
                cursorColor = Color.DarkGray,
                focusedBorderColor = theme.primary,
                unfocusedBorderColor = Color.Gray,
                focusedPlaceholderColor = theme.primary,
                unfocusedPlaceholderColor = Color.LightGray
            )
        )
        // Plate Number
        OutlinedTextField(
            value = plateNumberState.value,
            onValueChange = { plateNumberState.value = it },
            label = { Text("Plate Number") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedTextColor = Color.Black,
                focusedTextColor = Color.Black,
                cursorColor = Color.DarkGray,
                focusedBorderColor = theme.primary,
                unfocusedBorderColor = Color.Gray,
                focusedPlaceholderColor = theme.primary,
                unfocusedPlaceholderColor = Color.LightGray
            )
        )
        // Remarks
        OutlinedTextField(
            value = remarksState.value,
            onValueChange = { remarksState.value = it },
            label = { Text("Remarks") },
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedTextColor = Color.Black,
                focusedTextColor = Color.Black,
                cursorColor = Color.DarkGray,
                focusedBorderColor = theme.primary,
                unfocusedBorderColor = Color.Gray,
                focusedPlaceholderColor = theme.primary,
                unfocusedPlaceholderColor = Color.LightGray
            ),
            modifier = Modifier
                .fillMaxWidth()
        )

        // Upload Image
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedButton(
            onClick = {
                imagePicker.launch("image/*")
            },
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = theme.primary,
            ),
            border = BorderStroke(2.dp, theme.primary),
            shape = RoundedCornerShape(10.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label switches as soon as imageUriState becomes non-null, which is the only
            // feedback the user gets that an image was picked.
            Text(
                if (imageUriState.value != null) {
                    "Vehicle Image Selected"
                } else {
                    "Upload Vehicle Image"
                }
            )
        }


        // upload ORCR
        Spacer(modifier = Modifier.height(12.dp))
        // Works the same way as the vehicle image button but uses the separate orcrPicker launcher
        // and orcrUriState, so each image is chosen and stored on its own.
        OutlinedButton(
            onClick = {
                orcrPicker.launch("image/*")
            },
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = theme.primary,
            ),
            border = BorderStroke(2.dp, theme.primary),
            shape = RoundedCornerShape(10.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                if (orcrUriState.value != null) {
                    "OR-CR Image Selected"
                } else {
                    "Upload OR-CR Image"
                }
            )
        }

        // CANCEL + SUBMIT
        Spacer(modifier = Modifier.height(12.dp))
        // weight(1f) on both buttons splits the row width equally, leaving the 12.dp gap between
        // them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel button
            OutlinedButton(
                onClick = {
                    showRegisterDialogState.value = false
                },
                modifier = Modifier.weight(1f),
                border = BorderStroke(1.dp, theme.primary),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                )
            ) {
                // Cancel only hides the dialog and keeps every field and picked Uri as entered,
                // unlike Submit, whose finally block clears them.
                Text("Cancel")
            }
            // Submit button
            Button(
                onClick = {
                    val userType = if (userState.value?.role_id == "7") "owner" else "tenant"
                    scope.launch {
                        // The user is read again inside the coroutine, while userType was computed
                        // at click time from role_id: "7" gives "owner" and anything else,
                        // including a null user, gives "tenant".
                        val user = userState.value
                        // Without a loaded user or a property nothing can be inserted, so this stops
                        // before any upload and keeps the form as filled.
                        if (user?.id == null || propertyUuid == null) {
                            // The Submitting flag has not been set yet at this point, so the
                            // button stays enabled after this early exit.
                            Toast.makeText(context, "Error registering vehicle", Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        // Returns (public URL, stored file name) on success and (null, null) when
                        // the Uri is null, the content resolver returns no stream, or the upload
                        // throws. A failed upload therefore never aborts the submit and only
                        // leaves that link null in the inserted row.
                        suspend fun uploadToStorage(uri: Uri?, bucket: String): Pair<String?, String?> {
                            if (uri == null) return Pair(null, null)
                            val inputStream = context.contentResolver.openInputStream(uri) ?: return Pair(null, null)
                            // A new storage client is built on every call, so the two uploads use
                            // separate clients.
                            val storage = createSupabaseClient(
                                supabaseUrl = Env.SUPABASE_URL,
                                supabaseKey = Env.SUPABASE_KEY
                            ) { install(Storage) }.storage
                            return try {
                                val now = System.currentTimeMillis()
                                // use closes the stream after reading, and readBytes loads the
                                // whole image into memory before it is sent.
                                val bytes = inputStream.use { it.readBytes() }
                                val sanitizedEmail = user?.email?.replace("@","_")?.replace(".","_")
                                // With now = 1234 the name is "1234_a_b_x_com_" followed by a
                                // random UUID, so two uploads in the same millisecond by the same
                                // user still get different names.
                                val fileName = "${now}_${sanitizedEmail}_${UUID.randomUUID()}"
                                // With upsert false, an existing object of the same name makes the
                                // upload throw, which the catch below turns into (null, null).
                                storage.from(bucket).upload(fileName, bytes) {
                                    upsert = false
                                }
                                // The URL is built from the bucket and the new file name and
                                // returned together with that name.
                                val publicUrl = storage.from(bucket).publicUrl(fileName)
                                return Pair(publicUrl, fileName)

                            } catch (e: Exception) {
                                println("Error uploading file: ${e.message}")
                                e.printStackTrace()
                                return Pair(null, null)
                            }
                        }


                        // Disables the Submit button through its enabled check for the whole of
                        // the uploads and insert, so a second tap cannot start a parallel submit.
                        // The label text stays "Submit" because it is fixed.
                        submitBtnTextState.value = "Submitting"
                        // The vehicle image upload finishes before the OR-CR upload starts, and a
                        // missing or failed image gives a null link in the row.
                        val (imageUrl, fileName) = uploadToStorage(imageUriState.value, "vehicleimages")
                        val (orcrUrl, _) = uploadToStorage(orcrUriState.value, "orcr")
                        try {
                            // The user id and propertyUuid were checked before the uploads, so
                            // these fallbacks never return.
                            Supabase.from("vehicles").insert(mapOf(
                                "make" to makeState.value,
                                "model" to modelState.value,
                                "year" to yearState.value,
                                "plate_number" to plateNumberState.value,
                                "remarks" to remarksState.value,
                                "user_uuid" to (user?.id ?: return@launch),
                                "user_type" to userType,
                                "property_uuid" to (propertyUuid ?: return@launch),
                                "status" to "pending",
                                "avail_sticker" to availStickerState.value,
                                "orcr_link" to orcrUrl,
                                "vehicle_image_link" to imageUrl,
                            ))
                            // Runs only after the insert returns without throwing, and then
                            // navigates back via onBackClick.
                            Toast.makeText(context, "Vehicle registered successfully", Toast.LENGTH_SHORT).show()
                            onBackClick(nav)
                        } catch (e: Exception) {
                            // A failed insert is logged and shown as a toast, but the finally
                            // block below still wipes the form, so the user has to re-enter
                            // everything.
                            println("Error registering vehicle: ${e.message}")
                            e.printStackTrace()
                            Toast.makeText(context, "Error registering vehicle", Toast.LENGTH_SHORT).show()
                        } finally {
                            // The finally block runs after success, failure, or an early
                            // return@launch inside the try, so the dialog always closes and the
                            // button is always re-enabled. availSticker is set to "Loading..."
                            // rather than cleared.
                            availStickerState.value = "Loading..."
                            imageUriState.value   = null
                            orcrUriState.value   = null
                            makeState.value  = ""
                            modelState.value = ""
                            yearState.value  = ""
                            plateNumberState.value  = ""
                            remarksState.value  = ""
                            showRegisterDialogState.value = false
                            submitBtnTextState.value = "Submit"
                        }
                    }
                },
                enabled = submitBtnTextState.value != "Submitting",
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.primary,
                    contentColor = Color.White
                )
            ) {
                // The text is constant, and submitBtnTextState only controls whether the button is
                // enabled.
                Text("Submit")
            }
        }
    }
}

/**
 * propertyUuid is non-null here, so inside the submit coroutine only a missing user id can take
 * the early-error path. with() makes the new wrapper the receiver, and since this function's own
 * LazyItemScope receiver is also in scope, RegisterItem can be called as a member extension.
 */
@Composable
fun LazyItemScope.VehiclePageTabletViewItem(
    theme: PropertyColors,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    orcrPicker: ManagedActivityResultLauncher<String, Uri?>,
    make: MutableState<String>,
    model: MutableState<String>,
    year: MutableState<String>,
    plateNumber: MutableState<String>,
    remarks: MutableState<String>,
    imageUri: MutableState<Uri?>,
    orcrUri: MutableState<Uri?>,
    user: State<User?>,
    scope: CoroutineScope,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    showRegisterDialog: MutableState<Boolean>,
    submitBtnText: MutableState<String>,
    availSticker: MutableState<String>
) = with(
    VehiclePageTabletRegisterItem(
        theme, imagePicker, orcrPicker, make, model, year, plateNumber, remarks, imageUri, orcrUri, user, scope,
        context, propertyUuid, nav, showRegisterDialog, submitBtnText, availSticker
    )
) { RegisterItem() }
