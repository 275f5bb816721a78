/*
 * Loads a property's concerns and the subcategory lookup into Compose state for the concern page,
 * using the owner or tenant endpoint chosen from the current user's role. The caller owns the
 * state holders passed in and sees the concerns, the error text and the loading flag change
 * through them. The loading flag is cleared on every outcome.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.User

suspend fun concernPageFetchConcerns(
    context: Context,
    propertyUuid: String,
    ownerUuid: String,
    userState: State<User?>,
    concernsState: MutableState<List<ConcernResponse>>,
    errorMessageState: MutableState<String>,
    subcategoriesState: MutableState<Map<Int, Subcategory>>,
    isLoadingState: MutableState<Boolean>
) {
    try {
        // Role id "7" is treated as an owner, everyone else as a tenant
        val role = userState.value?.role_id
        val userType = if (role == "7") "owner" else "tenant"
        val response = RetrofitInstance.concern(context).getConcerns(userType, propertyUuid, ownerUuid)

        if (response.isSuccessful) {
            // A successful response with no body replaces the old list with an empty one.
            concernsState.value = response.body() ?: emptyList()
            Log.d("Concern Response Data", concernsState.value.toString())
        } else {
            errorMessageState.value = "Failed to fetch concerns: ${response.code()}"
        }

        // Subcategories are fetched even after a failed concerns request, and an exception here
        // replaces any earlier HTTP error message.
        val subcategoryList = RetrofitInstance.subcategory(context).getSubCategory()
        // The map is keyed by subcategory id for lookups, and with duplicate ids the last entry
        // wins.
        val subcatMap = subcategoryList.associateBy { it.id }
        subcategoriesState.value = subcatMap
    } catch (e: Exception) {
        errorMessageState.value = "Error: ${e.localizedMessage}"
        Log.d("error", errorMessageState.value.toString())
    } finally {
        isLoadingState.value = false
    }
}
