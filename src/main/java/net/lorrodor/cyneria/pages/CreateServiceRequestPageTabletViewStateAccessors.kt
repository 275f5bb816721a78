/*
 * Wraps each Compose state holder for a service request form (unit, category, subcategory,
 * descriptions, mobile number, image, submit label and urgency) in a plain read function. Mutable
 * holders also get a write function that assigns `.value`. A composable that reads through one of
 * these functions registers that read, so it recomposes when the matching setter writes. Nothing
 * is stored at file level; each function touches only the holder its caller passes in. Three
 * composable wrappers at the end forward their arguments unchanged to the mobile page, the tablet
 * page and the page composable that also takes `windowSize`.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.viewmodels.AuthViewModel

// Getters and setters for the state that backs the tablet view.
internal fun userDelegateValue(userDelegate: State<User>) = userDelegate.value

/**
 * State exposes a read-only value, so this flag, like the user above, has no setter in this file.
 */
private fun isAuthedDelegateValue(isAuthedDelegate: State<Boolean>) = isAuthedDelegate.value

/**
 * This reader is internal, so other code in the module can read the chosen unit, while the
 * matching setter below stays private to this file.
 */
internal fun selectedUnitValue(selectedUnitDelegate: MutableState<String>) = selectedUnitDelegate.value

/**
 * Writing to a MutableState notifies Compose, so composables that read this value recompose. Every
 * setter below behaves the same way.
 */
private fun setSelectedUnit(selectedUnitDelegate: MutableState<String>, s: String) { selectedUnitDelegate.value = s }

/**
 * The unit menu and the subcategory menu each have their own expansion holder, so setting one flag
 * never changes the other.
 */
private fun expandedUnitValue(expandedUnitDelegate: MutableState<Boolean>) = expandedUnitDelegate.value

private fun setExpandedUnit(expandedUnitDelegate: MutableState<Boolean>, b: Boolean) { expandedUnitDelegate.value = b }

/**
 * The category name and its numeric id live in separate holders, and `setSelectedCategory` does
 * not touch `concernCategoryId`, so a caller that changes the category must write both to keep
 * them matched.
 */
private fun selectedCategoryValue(selectedCategoryDelegate: MutableState<String>) = selectedCategoryDelegate.value

private fun setSelectedCategory(selectedCategoryDelegate: MutableState<String>, s: String) { selectedCategoryDelegate.value = s }

/**
 * Ids are stored as given. The setters do no range check, so zero or negative values pass through.
 */
internal fun concernCategoryIdValue(concernCategoryIdDelegate: MutableState<Int>) = concernCategoryIdDelegate.value

private fun setConcernCategoryId(concernCategoryIdDelegate: MutableState<Int>, i: Int) { concernCategoryIdDelegate.value = i }

/**
 * The subcategory name and `subCategoryId` are separate in the same way. Updating one leaves the
 * other at its old value until it is written too.
 */
private fun selectedSubCategoryValue(selectedSubCategoryDelegate: MutableState<String>) = selectedSubCategoryDelegate.value

private fun setSelectedSubCategory(
    selectedSubCategoryDelegate: MutableState<String>,
    s: String
) { selectedSubCategoryDelegate.value = s }

internal fun subCategoryIdValue(subCategoryIdDelegate: MutableState<Int>) = subCategoryIdDelegate.value

private fun setSubCategoryId(subCategoryIdDelegate: MutableState<Int>, i: Int) { subCategoryIdDelegate.value = i }

private fun expandedSubCategoryValue(expandedSubCategoryDelegate: MutableState<Boolean>) = expandedSubCategoryDelegate.value

private fun setExpandedSubCategory(expandedSubCategoryDelegate: MutableState<Boolean>, b: Boolean) { expandedSubCategoryDelegate.value = b }

/**
 * Text is stored exactly as typed, with no trimming or length limit here, so an empty string is an
 * ordinary value.
 */
internal fun shortDescriptionValue(shortDescriptionDelegate: MutableState<String>) = shortDescriptionDelegate.value

private fun setShortDescription(
    shortDescriptionDelegate: MutableState<String>,
    s: String
) { shortDescriptionDelegate.value = s }

internal fun concernDetailsValue(concernDetailsDelegate: MutableState<String>) = concernDetailsDelegate.value

private fun setConcernDetails(concernDetailsDelegate: MutableState<String>, s: String) { concernDetailsDelegate.value = s }

/**
 * The number is held as a `String` with no format check, so leading zeros, spaces or a plus sign
 * are kept unchanged.
 */
internal fun mobileNumberValue(mobileNumberDelegate: MutableState<String>) = mobileNumberDelegate.value

private fun setMobileNumber(mobileNumberDelegate: MutableState<String>, s: String) { mobileNumberDelegate.value = s }

/**
 * The state type is a non-null Uri, so clearing the image must store some Uri, never null.
 */
internal fun concernImageUriValue(concernImageUriDelegate: MutableState<Uri>) = concernImageUriDelegate.value

private fun setConcernImageUri(concernImageUriDelegate: MutableState<Uri>, uri: Uri) { concernImageUriDelegate.value = uri }

internal fun submitBtnTextValue(submitBtnTextDelegate: MutableState<String>) = submitBtnTextDelegate.value

/**
 * Unlike the other setters this one is internal, so code elsewhere in the module can change the
 * submit label.
 */
internal fun setSubmitBtnText(submitBtnTextDelegate: MutableState<String>, s: String) { submitBtnTextDelegate.value = s }

/**
 * Urgency is a plain `Boolean` that starts at whatever the holder was created with, since these
 * functions never set a default.
 */
internal fun isUrgentValue(isUrgentDelegate: MutableState<Boolean>) = isUrgentDelegate.value

private fun setIsUrgent(isUrgentDelegate: MutableState<Boolean>, b: Boolean) { isUrgentDelegate.value = b }

// Restart entry points that re-invoke the page composables with the same arguments.
@Composable
private fun restartCreateServiceRequestPageMobileView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    // Re-invokes with exactly the caller's arguments and remembers nothing here, so a restart
    // depends only on these three values.
    CreateServiceRequestPageMobileView(authViewModel, nav, propertyUuid)
}

/**
 * The tablet wrapper mirrors the mobile one: it forwards the same three arguments and keeps
 * nothing between restarts.
 */
@Composable
private fun restartCreateServiceRequestPageTabletView(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    CreateServiceRequestPageTabletView(authViewModel, nav, propertyUuid)
}

@Composable
private fun restartCreateServiceRequestPage(
    authViewModel: AuthViewModel,
    windowSize: Int,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    // windowSize is forwarded unchanged along with the other arguments. This wrapper keeps no
    // state of its own, so a restart depends only on these four values.
    CreateServiceRequestPage_IGQyR3I(authViewModel, windowSize, nav, propertyUuid)
}
