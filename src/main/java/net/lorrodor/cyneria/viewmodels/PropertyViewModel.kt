/*
 * Keeps the chosen property's UUID as observable state; collectors of selectedProperty see null
 * until setProperty is first called.
 */
package net.lorrodor.cyneria.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PropertyViewModel(private val context:Context): ViewModel() {

    private val _selectedProperty = MutableStateFlow<String?>(null)
    val selectedProperty: StateFlow<String?> = _selectedProperty.asStateFlow()

    fun setProperty(propertyUuid: String) {
        // A StateFlow skips equal values, so setting the current UUID again emits nothing new.
        _selectedProperty.value = propertyUuid
    }
}
