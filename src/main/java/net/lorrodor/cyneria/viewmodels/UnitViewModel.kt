/*
 * Exposes a read-only StateFlow of units that starts as an empty list, backed by a private mutable
 * flow so only this class can replace the list.
 */
package net.lorrodor.cyneria.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.lorrodor.cyneria.dataclasses.Unit

class UnitViewModel(private val context: Context) : ViewModel() {

    private var _units = MutableStateFlow<List<Unit>>(emptyList())
    val units: StateFlow<List<Unit>> = _units.asStateFlow()

}
