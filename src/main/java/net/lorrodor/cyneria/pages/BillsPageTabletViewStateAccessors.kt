/*
 * Private extension functions wrap reads and writes of Compose state holders, visible only within
 * this file; each getter returns the holder's current value, and each setter replaces it, which
 * makes composables that read that state recompose.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.User

// Small helpers that read and write the Compose state values used by the tablet view of the bills page.
private fun State<User>.userValue(): User = value

/**
 * The result is nullable, so callers must handle null as well as true and false.
 */
private fun State<Boolean?>.isAuthedValue(): Boolean? = value

private fun MutableState<List<BillResponse>>.billsValue(): List<BillResponse> = value

private fun MutableState<List<BillResponse>>.setBills(
    list: List<BillResponse>
) {
    value = list
}

private fun MutableState<Int?>.filterStatusValue(): Int? = value

private fun MutableState<Int?>.setFilterStatus(
    value: Int?
) {
    // The parameter shadows the property, so the assignment needs this.value; null is accepted and
    // stored as is.
    this.value = value
}

private fun MutableState<String>.selectedSectionValue(): String = value

private fun MutableState<String>.setSelectedSection(
    value: String
) {
    this.value = value
}

private fun MutableState<String>.submitBtnTextValue(): String = value

private fun MutableState<String>.setSubmitBtnText(
    value: String
) {
    this.value = value
}

/**
 * Only a getter exists here because the receiver is a read-only State, which has no setter.
 */
private fun State<List<BillResponse>>.selectedBillItemsValue(): List<BillResponse> =
    value

private fun State<Double>.totalAmountValue(): Double = value

private fun MutableState<Boolean>.showSummaryValue(): Boolean = value

private fun MutableState<Boolean>.setShowSummary(
    value: Boolean
) {
    this.value = value
}
