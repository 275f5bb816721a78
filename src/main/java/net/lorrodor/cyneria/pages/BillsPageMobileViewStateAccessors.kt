/*
 * Wraps each Compose state holder of the mobile bills view in a getter and, for every MutableState
 * one, a setter that assigns its value. Reading value inside a composable subscribes that scope to
 * later changes, and each assignment through a setter marks those readers for recomposition.
 * Holders passed as plain State have only getters here.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lorrodor.cyneria.dataclasses.BillResponse
import net.lorrodor.cyneria.dataclasses.User

// Private helpers that read and write the Compose state delegates used by the mobile bills view.

private fun billsPageMobileViewUser(userDelegate: State<User?>): User? {
    return userDelegate.value
}

/**
 * There are three possible results: true, false, or null, and callers must treat null apart from
 * false.
 */
private fun billsPageMobileViewIsAuthed(isAuthedDelegate: State<Boolean?>): Boolean? {
    return isAuthedDelegate.value
}

private fun billsPageMobileViewBills(billsDelegate: MutableState<List<BillResponse>>): List<BillResponse> {
    return billsDelegate.value
}

/**
 * Replaces the whole list reference, so readers are notified only when a new list is assigned
 * here.
 */
private fun setBillsPageMobileViewBills(billsDelegate: MutableState<List<BillResponse>>, value: List<BillResponse>) {
    billsDelegate.value = value
}

private fun billsPageMobileViewFilterStatus(filterStatusDelegate: MutableState<Int?>): Int? {
    return filterStatusDelegate.value
}

/**
 * Passing null is allowed and stores null.
 */
private fun setBillsPageMobileViewFilterStatus(filterStatusDelegate: MutableState<Int?>, value: Int?) {
    filterStatusDelegate.value = value
}

private fun billsPageMobileViewSelectedSection(selectedSectionDelegate: MutableState<String>): String {
    return selectedSectionDelegate.value
}

private fun setBillsPageMobileViewSelectedSection(selectedSectionDelegate: MutableState<String>, value: String) {
    selectedSectionDelegate.value = value
}

private fun billsPageMobileViewSubmitBtnText(submitBtnTextDelegate: MutableState<String>): String {
    return submitBtnTextDelegate.value
}

private fun setBillsPageMobileViewSubmitBtnText(submitBtnTextDelegate: MutableState<String>, value: String) {
    submitBtnTextDelegate.value = value
}

/**
 * Like the total amount below, this State has no setter, so its value changes only at its source.
 */
private fun billsPageMobileViewSelectedBillItems(selectedBillItemsDelegate: State<List<BillResponse>>): List<BillResponse> {
    return selectedBillItemsDelegate.value
}

private fun billsPageMobileViewTotalAmount(totalAmountDelegate: State<Double>): Double {
    return totalAmountDelegate.value
}

private fun billsPageMobileViewShowSummary(showSummaryDelegate: MutableState<Boolean>): Boolean {
    return showSummaryDelegate.value
}

private fun setBillsPageMobileViewShowSummary(showSummaryDelegate: MutableState<Boolean>, value: Boolean) {
    showSummaryDelegate.value = value
}
