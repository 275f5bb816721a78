package net.lorrodor.cyneria.factories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.lorrodor.cyneria.viewmodels.AuthViewModel

@Suppress("UNCHECKED_CAST")
// AuthViewModel includes context data
// we need to generate and initialize with context ourself
class AuthViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when T is AuthViewModel or one of its supertypes, so casting the new instance to
        // T holds.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            return AuthViewModel(context = context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
