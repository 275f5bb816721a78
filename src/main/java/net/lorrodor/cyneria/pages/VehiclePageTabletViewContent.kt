/*
 * Shows the tablet layout of the vehicle page as a scrollable column holding one item,
 * VehiclePageTabletViewItem. The caller owns the form fields, image and OR/CR URIs, dialog flag
 * and button text as MutableState holders, and the item receives those same holders, so both sides
 * share their values. The item's content lambda is remembered and keyed only on the non-state
 * inputs. Because the holders are passed as objects rather than read here, new values reach the
 * item without rebuilding the lambda.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.ui.theme.PropertyColors

@Composable
fun VehiclePageTabletViewContent(
    theme : PropertyColors,
    imagePicker :ManagedActivityResultLauncher<String, Uri?>,
    orcrPicker :ManagedActivityResultLauncher<String, Uri?>,
    user: State<User?>,
    scope: CoroutineScope,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    make :MutableState<String>,
    model : MutableState<String>,
    year : MutableState<String>,
    plateNumber : MutableState<String>,
    remarks : MutableState<String>,
    imageUri : MutableState<Uri?>,
    orcrUri : MutableState<Uri?>,
    showRegisterDialog :MutableState<Boolean>,
    submitBtnText: MutableState<String>,

    ){
    // Local state that is not exposed to the caller; it starts at "1" and keeps its value across
    // recompositions, but resets if this composable leaves composition.
    val availSticker = remember { mutableStateOf("1") }
    // Rebuilt only when one of the keyed inputs changes
    val myItems : LazyListScope.() -> Unit = remember(theme, imagePicker, orcrPicker, user, scope, context, propertyUuid, nav) {{
        // The whole form is a single lazy item, so the column mainly supplies scrolling and the
        // outer padding.
        item {
            VehiclePageTabletViewItem(
                theme = theme,
                imagePicker = imagePicker,
                orcrPicker = orcrPicker,
                make = make,
                model = model,
                year = year,
                plateNumber = plateNumber,
                remarks = remarks,
                imageUri = imageUri,
                orcrUri = orcrUri,
                user = user,
                scope = scope,
                context = context,
                propertyUuid = propertyUuid,
                nav = nav,
                showRegisterDialog = showRegisterDialog,
                submitBtnText = submitBtnText,
                availSticker = availSticker
            )
        }

    }}

    // The 12.dp spacing only applies between items, so with one item it adds no visible gap.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(0.dp),

        content = myItems
    )

}
