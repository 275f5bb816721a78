/*
 * Wraps each piece of form state for the gate pass mobile view in a read function that returns
 * State.value and a write function that assigns MutableState.value. Reads take the read-only State
 * type and writes require MutableState, so a caller holding only a State cannot change it. No
 * function keeps state of its own: every value lives in the holder passed in. A write reaches any
 * composable that read the same holder during composition, and Compose then recomposes it.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lorrodor.cyneria.dataclasses.AuthorizedPersonnel
import net.lorrodor.cyneria.dataclasses.GatePassParticularRequest
import net.lorrodor.cyneria.dataclasses.Unit
import net.lorrodor.cyneria.dataclasses.User

// Small accessors that read and write the Compose state values used by the create gate pass mobile view.

private fun readUser(user: State<User>): User = user.value

/**
 * Unit here is the imported dataclasses type, not kotlin.Unit, but the block-bodied writers below
 * still implicitly return kotlin.Unit.
 */
private fun readUnits(units: State<List<Unit>>): List<Unit> = units.value

/**
 * Replaces the whole list instead of editing it, because Compose sees a change only through the
 * assignment to value.
 */
private fun writeUnits(units: MutableState<List<Unit>>, list: List<Unit>) {
    units.value = list
}

/**
 * Null means no unit is chosen, and the writer accepts null so a selection can be cleared.
 */
private fun readSelectedUnit(selectedUnit: State<Unit?>): Unit? = selectedUnit.value

private fun writeSelectedUnit(selectedUnit: MutableState<Unit?>, unit: Unit?) {
    selectedUnit.value = unit
}

private fun readExpandedUnit(expandedUnit: State<Boolean>): Boolean = expandedUnit.value

private fun writeExpandedUnit(expandedUnit: MutableState<Boolean>, value: Boolean) {
    expandedUnit.value = value
}

private fun readPurpose(purpose: State<String>): String = purpose.value

private fun writePurpose(purpose: MutableState<String>, value: String) {
    purpose.value = value
}

private fun readPurposeExpanded(purposeExpanded: State<Boolean>): Boolean = purposeExpanded.value

private fun writePurposeExpanded(purposeExpanded: MutableState<Boolean>, value: Boolean) {
    purposeExpanded.value = value
}

private fun readMobileNumber(mobileNumber: State<String>): String = mobileNumber.value

private fun writeMobileNumber(mobileNumber: MutableState<String>, value: String) {
    mobileNumber.value = value
}

private fun readPlateNumber(plateNumber: State<String>): String = plateNumber.value

private fun writePlateNumber(plateNumber: MutableState<String>, value: String) {
    plateNumber.value = value
}

private fun readVehicleType(vehicleType: State<String>): String = vehicleType.value

private fun writeVehicleType(vehicleType: MutableState<String>, value: String) {
    vehicleType.value = value
}

/**
 * Kept as a raw String, so no date parsing or format check happens here.
 */
private fun readValidUntil(validUntil: State<String>): String = validUntil.value

private fun writeValidUntil(validUntil: MutableState<String>, value: String) {
    validUntil.value = value
}

/**
 * Null stands for no personnel chosen, and callers must handle that case on read.
 */
private fun readAuthorizedPersonnel(authorizedPersonnel: State<AuthorizedPersonnel?>): AuthorizedPersonnel? = authorizedPersonnel.value

private fun writeAuthorizedPersonnel(authorizedPersonnel: MutableState<AuthorizedPersonnel?>, personnel: AuthorizedPersonnel?) {
    authorizedPersonnel.value = personnel
}

private fun readParticulars(particulars: State<List<GatePassParticularRequest>>): List<GatePassParticularRequest> = particulars.value

/**
 * As with units, assigning a new list is what notifies readers, so additions or removals must
 * build a fresh list.
 */
private fun writeParticulars(particulars: MutableState<List<GatePassParticularRequest>>, list: List<GatePassParticularRequest>) {
    particulars.value = list
}

private fun readShowAddPart(showAddPart: State<Boolean>): Boolean = showAddPart.value

private fun writeShowAddPart(showAddPart: MutableState<Boolean>, value: Boolean) {
    showAddPart.value = value
}

private fun readNewInventoryName(newInventoryName: State<String>): String = newInventoryName.value

private fun writeNewInventoryName(newInventoryName: MutableState<String>, value: String) {
    newInventoryName.value = value
}

/**
 * Quantity is held as the text typed, and any conversion to a number is left to the caller.
 */
private fun readNewQuantity(newQuantity: State<String>): String = newQuantity.value

private fun writeNewQuantity(newQuantity: MutableState<String>, value: String) {
    newQuantity.value = value
}

private fun readNewRemarks(newRemarks: State<String>): String = newRemarks.value

private fun writeNewRemarks(newRemarks: MutableState<String>, value: String) {
    newRemarks.value = value
}

private fun readIsLoading(isLoading: State<Boolean>): Boolean = isLoading.value

private fun writeIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

/**
 * Null means no error is shown, and writing null clears a previous message.
 */
private fun readErrorMessage(errorMessage: State<String?>): String? = errorMessage.value

private fun writeErrorMessage(errorMessage: MutableState<String?>, value: String?) {
    errorMessage.value = value
}

/**
 * Unlike the other accessors, this pair is public, so code outside this file can read and set the
 * submit button label.
 */
fun readSubmitBtnText(submitBtnText: State<String>): String = submitBtnText.value

fun writeSubmitBtnText(submitBtnText: MutableState<String>, value: String) {
    submitBtnText.value = value
}

private fun readIsUrgent(isUrgent: State<Boolean>): Boolean = isUrgent.value

private fun writeIsUrgent(isUrgent: MutableState<Boolean>, value: Boolean) {
    isUrgent.value = value
}
