package net.lorrodor.cyneria.viewmodels

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BillsViewModel {
    // Holds IDs of selected bills
    private val _selectedBills = MutableStateFlow<Set<String>>(emptySet())
    val selectedBills: StateFlow<Set<String>> = _selectedBills.asStateFlow()

    // Toggle a bill selection
    fun toggleSelection(billId: String) {
        // Each change assigns a new set; StateFlow emits only when it differs by equality from the
        // current one.
        _selectedBills.value = if (billId in _selectedBills.value) {
            _selectedBills.value - billId
        } else {
            _selectedBills.value + billId
        }
    }

    // Select a specific bill by ID
    fun select(billId: String) {
        // Re-selecting an ID already present leaves the set equal, so nothing is emitted.
        _selectedBills.value = _selectedBills.value + billId
    }

    // Clear all selections
    fun clearSelection() {
        _selectedBills.value = emptySet()
    }

    // Check if at least one bill is selected
    fun hasSelection(): Boolean = _selectedBills.value.isNotEmpty()
}
