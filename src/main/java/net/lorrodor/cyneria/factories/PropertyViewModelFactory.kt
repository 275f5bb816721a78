/*
 * Supplies the ViewModelProvider with PropertyViewModel instances built from the context the
 * factory holds.
 */
package net.lorrodor.cyneria.factories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.lorrodor.cyneria.viewmodels.PropertyViewModel

@Suppress("UNCHECKED_CAST")
// PropertyViewModel includes context data
// we need to generate and initialize with context ourself
class PropertyViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom passes when PropertyViewModel or one of its supertypes is requested,
        // which keeps the unchecked cast to T sound; any other class throws.
        return if (modelClass.isAssignableFrom(PropertyViewModel::class.java)) {
            PropertyViewModel(context = context) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel Class")
        }
    }
}
