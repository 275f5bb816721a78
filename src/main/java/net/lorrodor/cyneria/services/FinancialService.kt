/*
 * Fetches financial statistics for one property over a range given as startDate and endDate query
 * strings; the path is fixed under owner.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.FinancialStats
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FinancialService {

    @GET("owner/{property_uuid}/financialV2")
    suspend fun getFinancialStats(
        @Path("property_uuid") propertyUuid: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): FinancialStats
}
