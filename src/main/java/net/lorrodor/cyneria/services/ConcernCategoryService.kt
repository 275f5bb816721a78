/*
 * Fetches the full list of concern categories; the call takes no parameters.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.ConcernCategory
import retrofit2.http.GET

interface ConcernCategoryService {
    @GET("concernCategory")
    suspend fun getConcernCategory(
    ): List<ConcernCategory>
}
