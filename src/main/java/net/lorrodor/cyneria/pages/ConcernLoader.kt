/*
 * Fetches a property's concerns and then the subcategory table, writing results, errors and the
 * loading flag into Compose state that the caller owns.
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

internal suspend fun loadConcerns(
    context: Context,
    propertyUuid: String,
    ownerUuid: String,
    user: State<User?>,
    concerns: MutableState<List<ConcernResponse>>,
    errorMessage: MutableState<String?>,
    subcategories: MutableState<Map<Int, Subcategory>>,
    isLoading: MutableState<Boolean>,
) {
    try {
        // A role_id of "7" picks the "owner" type; any other role, or a null user, falls back to
        // "tenant".
        val type = if (user.value?.role_id == "7") "owner" else "tenant"
        val res =
            RetrofitInstance.concern(context)
                .getConcerns(type, propertyUuid, ownerUuid)
        if (res.isSuccessful) {
            // A successful response with no body replaces the previous list with an empty one.
            concerns.value = res.body() ?: emptyList()
            Log.d("Concern Response Data", concerns.value.toString())
        } else {
            errorMessage.value = "Failed to fetch concerns: ${res.code()}"
        }
        // Load subcategories, keyed by id
        val subList = RetrofitInstance.subcategory(context).getSubCategory()
        // Runs even when the concern request failed; if ids repeat, associateBy keeps the last
        // subcategory with that id.
        subcategories.value = subList.associateBy { it.id }
    } catch (e: Exception) {
        errorMessage.value = "Error: ${e.localizedMessage}"
        Log.d("error", errorMessage.value.toString())
    } finally {
        isLoading.value = false
    }
}
