/*
 * Renders a vehicle registration form inside a lazy list item. It shows five text fields, two
 * image picker buttons, and a cancel/submit row. Every value lives in MutableState holders owned
 * by the caller, so this composable only reads and writes them, and the caller keeps them across
 * recompositions. The picker launchers are created by the caller, so their results arrive outside
 * this code. Submit picks a sticker type from the user's role and launches registerVehicle on the
 * caller's scope, passing along all the state holders.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item
 * block. The body emits its children straight into that item's layout, with no wrapping Column of
 * its own.
 */
@Composable
fun LazyItemScope.RegisterVehicleItem(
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
) {
    Text(
        text = "Register Vehicle",
        color = theme.primary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )

    // Each keystroke is written unchanged into the caller's state, and no trimming or validation
    // happens here. An empty or non-numeric year such as "abc" therefore reaches registerVehicle
    // as typed.
    OutlinedTextField(
        value = make.value,
        onValueChange = { make.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { MakeLabel(theme) },
        maxLines = 1,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            cursorColor = Color.DarkGray,
            focusedBorderColor = theme.primary,
            unfocusedBorderColor = Color.Gray,
            focusedPlaceholderColor = theme.primary,
            unfocusedPlaceholderColor = Color.LightGray
        ),
    )

    OutlinedTextField(
        value = model.value,
        onValueChange = { model.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { ModelLabel(theme) },
        maxLines = 1,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            cursorColor = Color.DarkGray,
            focusedBorderColor = theme.primary,
            unfocusedBorderColor = Color.Gray,
            focusedPlaceholderColor = theme.primary,
            unfocusedPlaceholderColor = Color.LightGray
        ),
    )

    OutlinedTextField(
        value = year.value,
        onValueChange = { year.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { YearLabel(theme) },
        maxLines = 1,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            cursorColor = Color.DarkGray,
            focusedBorderColor = theme.primary,
            unfocusedBorderColor = Color.Gray,
            focusedPlaceholderColor = theme.primary,
            unfocusedPlaceholderColor = Color.LightGray
        ),
    )

    OutlinedTextField(
        value = plateNumber.value,
        onValueChange = { plateNumber.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { PlateLabel(theme) },
        maxLines = 1,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            cursorColor = Color.DarkGray,
            focusedBorderColor = theme.primary,
            unfocusedBorderColor = Color.Gray,
            focusedPlaceholderColor = theme.primary,
            unfocusedPlaceholderColor = Color.LightGray
        ),
    )

    // Remarks omits maxLines, so unlike the four fields above it can wrap onto several lines.
    OutlinedTextField(
        value = remarks.value,
        onValueChange = { remarks.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { RemarksLabel(theme) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            cursorColor = Color.DarkGray,
            focusedBorderColor = theme.primary,
            unfocusedBorderColor = Color.Gray,
            focusedPlaceholderColor = theme.primary,
            unfocusedPlaceholderColor = Color.LightGray
        ),
    )

    Spacer(modifier = Modifier.height(12.dp))

    // Image Upload Button
    OutlinedButton(
        onClick = { imagePicker.launch("image/*") },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
        border = BorderStroke(2.dp, theme.primary)
    ) {
        ImageButtonContent(theme, imageUri)
    }

    Spacer(modifier = Modifier.height(12.dp))

    // ORCR Upload Button
    OutlinedButton(
        onClick = { orcrPicker.launch("image/*") },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
        border = BorderStroke(2.dp, theme.primary)
    ) {
        // Works like the image button but uses its own launcher and the orcrUri holder, so the two
        // picks never overwrite each other.
        OrcrButtonContent(theme, orcrUri)
    }

    Spacer(modifier = Modifier.height(12.dp))

    // Cancel and submit buttons
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Cancel Button
        OutlinedButton(
            onClick = { showRegisterDialog.value = false },
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
            border = BorderStroke(1.dp, theme.primary)
        ) {
            // Cancel only sets showRegisterDialog to false. Nothing here resets make, model, year,
            // plate, remarks or the two Uris.
            CancelButtonContent()
        }

        // Submit Button
        val onClick: () -> Unit = remember(user, scope, context, propertyUuid, nav) {
            {
                // The handler is remembered and keyed on user, scope, context, propertyUuid and
                // nav. The role is read when the button is clicked, not when the lambda is built,
                // because user is a State read inside the lambda.
                val userRole = user.value?.role_id
                // The role id is compared as a string. "7" yields "owner", and any other value
                // yields "tenant", for example "3", or null when there is no user or no role.
                val stickerType: String = if(userRole == "7") {
                    "owner"
                } else {
                    "tenant"
                }

                // The click returns right away, and the registration runs in a coroutine tied to
                // the caller's scope, so it stops if that scope is cancelled.
                scope.launch {
                    // The state holders are passed as objects rather than their values, so
                    // registerVehicle can read the current form input and also write back to
                    // submitBtnText, availSticker and showRegisterDialog.
                    registerVehicle(
                        context = context,
                        stickerType = stickerType,
                        propertyUuid = propertyUuid,
                        nav = nav,
                        submitBtnText = submitBtnText,
                        imageUri = imageUri,
                        orcrUri = orcrUri,
                        user = user,
                        make = make,
                        model = model,
                        year = year,
                        plateNumber = plateNumber,
                        remarks = remarks,
                        availSticker = availSticker,
                        showRegisterDialog = showRegisterDialog
                    )
                }
            }
        }

        // Submit is disabled only while submitBtnText is exactly "Submitting"; any other text,
        // such as "Submit", enables it. SubmitButtonContent takes no arguments, so the text of
        // submitBtnText decides whether the button is enabled but is not passed to its content
        // here.
        Button(
            onClick = onClick,
            modifier = Modifier.weight(1f),
            enabled = submitBtnText.value != "Submitting",
            colors = ButtonDefaults.buttonColors(
                containerColor = theme.primary,
                contentColor = Color.White
            )
        ) {
            SubmitButtonContent()
        }
    }
}
