/*
 * Declares one Retrofit call that fetches the full concern subcategory list.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.Subcategory
import retrofit2.http.GET

interface SubCategoryService {
    @GET("concernSubcategory")
    suspend fun getSubCategory():List<Subcategory>
}
