/*
 * Wraps each piece of the service request form's Compose state in a one-line getter or setter that
 * reads or writes the holder's value. Each function takes the State or MutableState itself rather
 * than its value, so a lambda that calls it gets the value current at the moment it runs. Some
 * getters are internal and visible across the module, while every setter and the expanded-flag
 * getters are private to this file. Nothing here keeps state of its own.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lorrodor.cyneria.dataclasses.User

// Accessors and setters for the remembered state values of the mobile view,
// used by its lambdas to read and write them.

internal fun getUser(userDelegate: State<User>): User {
    // Reading value during composition subscribes the caller, so it recomposes when the state
    // changes. Reading it inside a click lambda returns the current value without subscribing.
    return userDelegate.value
}

/**
 * Returns the nullable value unchanged, so callers must handle null separately from false.
 */
private fun getIsAuthed(isAuthedDelegate: State<Boolean?>): Boolean? {
    return isAuthedDelegate.value
}

/**
 * Takes a non-null String state, so the tablet view's nullable selected-unit state cannot be
 * passed here.
 */
internal fun getSelectedUnit(selectedUnitDelegate: MutableState<String>): String {
    return selectedUnitDelegate.value
}

private fun setSelectedUnit(selectedUnitDelegate: MutableState<String>, value: String) {
    // Writing value schedules recomposition of every composable that reads this state.
    selectedUnitDelegate.value = value
}

/**
 * Plain Boolean flag; the getter and setter pair for the subcategory flag below works the same
 * way.
 */
private fun getExpandedUnit(expandedUnitDelegate: MutableState<Boolean>): Boolean {
    return expandedUnitDelegate.value
}

private fun setExpandedUnit(expandedUnitDelegate: MutableState<Boolean>, value: Boolean) {
    expandedUnitDelegate.value = value
}

private fun getSelectedCategory(selectedCategoryDelegate: MutableState<String>): String {
    return selectedCategoryDelegate.value
}

private fun setSelectedCategory(selectedCategoryDelegate: MutableState<String>, value: String) {
    selectedCategoryDelegate.value = value
}

/**
 * The category id lives in its own state, apart from the selected category name. The setters
 * update each one separately, so nothing here keeps the two in step.
 */
internal fun getConcernCategoryId(concernCategoryIdDelegate: MutableState<Int>): Int {
    return concernCategoryIdDelegate.value
}

private fun setConcernCategoryId(concernCategoryIdDelegate: MutableState<Int>, value: Int) {
    concernCategoryIdDelegate.value = value
}

private fun getSelectedSubCategory(selectedSubCategoryDelegate: MutableState<String>): String {
    return selectedSubCategoryDelegate.value
}

private fun setSelectedSubCategory(selectedSubCategoryDelegate: MutableState<String>, value: String) {
    selectedSubCategoryDelegate.value = value
}

/**
 * The subcategory id is likewise separate from the subcategory name, and both must be set for them
 * to agree.
 */
internal fun getSubCategoryId(subCategoryIdDelegate: MutableState<Int>): Int {
    return subCategoryIdDelegate.value
}

private fun setSubCategoryId(subCategoryIdDelegate: MutableState<Int>, value: Int) {
    subCategoryIdDelegate.value = value
}

private fun getExpandedSubCategory(expandedSubCategoryDelegate: MutableState<Boolean>): Boolean {
    return expandedSubCategoryDelegate.value
}

private fun setExpandedSubCategory(expandedSubCategoryDelegate: MutableState<Boolean>, value: Boolean) {
    expandedSubCategoryDelegate.value = value
}

/**
 * Returns the text as typed, with no trimming or blank check, so callers that need non-blank input
 * must test it themselves. The same holds for the details and mobile number getters below.
 */
internal fun getShortDescription(shortDescriptionDelegate: MutableState<String>): String {
    return shortDescriptionDelegate.value
}

private fun setShortDescription(shortDescriptionDelegate: MutableState<String>, value: String) {
    shortDescriptionDelegate.value = value
}

internal fun getConcernDetails(concernDetailsDelegate: MutableState<String>): String {
    return concernDetailsDelegate.value
}

private fun setConcernDetails(concernDetailsDelegate: MutableState<String>, value: String) {
    concernDetailsDelegate.value = value
}

internal fun getMobileNumber(mobileNumberDelegate: MutableState<String>): String {
    return mobileNumberDelegate.value
}

private fun setMobileNumber(mobileNumberDelegate: MutableState<String>, value: String) {
    mobileNumberDelegate.value = value
}

/**
 * The state type is a non-null Uri, so this state can never hold null.
 */
internal fun getConcernImageUri(concernImageUriDelegate: MutableState<Uri>): Uri {
    return concernImageUriDelegate.value
}

/**
 * The parameter is named uri rather than value as in the other setters, and it must be non-null,
 * so this setter cannot clear an attached image.
 */
private fun setConcernImageUri(concernImageUriDelegate: MutableState<Uri>, uri: Uri) {
    concernImageUriDelegate.value = uri
}

internal fun getSubmitBtnText(submitBtnTextDelegate: MutableState<String>): String {
    return submitBtnTextDelegate.value
}

/**
 * Private like the other setters here; the tablet view's accessor file declares the internal one.
 */
private fun setSubmitBtnText(submitBtnTextDelegate: MutableState<String>, value: String) {
    submitBtnTextDelegate.value = value
}

/**
 * Reads the flag at call time, so a lambda that calls it later sees the latest checkbox state
 * rather than the one at composition.
 */
internal fun getIsUrgent(isUrgentDelegate: MutableState<Boolean>): Boolean {
    return isUrgentDelegate.value
}

private fun setIsUrgent(isUrgentDelegate: MutableState<Boolean>, value: Boolean) {
    isUrgentDelegate.value = value
}
