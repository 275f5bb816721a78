package net.lorrodor.cyneria.factories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.lorrodor.cyneria.viewmodels.UnitViewModel

@Suppress("UNCHECKED_CAST")
// UnitViewModel includes context data
// we need to generate and initialize with context ourself
class UnitViewModelFactory(private val context: Context) : ViewModelProvider.Factory  {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    if (modelClass.isAssignableFrom(UnitViewModel::class.java)) {
      // Each call builds a new UnitViewModel holding the context given to this factory.
      return UnitViewModel(context = context) as T
    }
    throw IllegalArgumentException("Unknown ViewModel class")
  }
}
