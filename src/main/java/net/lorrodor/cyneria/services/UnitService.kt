/*
 * Declares one Retrofit call that lists the units of a property under the given type prefix.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.Unit
import retrofit2.http.GET
import retrofit2.http.Path

interface UnitService {

    @GET("{type}/{property}/unitsV2")
    suspend fun getUnits(
        @Path("type") type: String,
        @Path("property") propertyId: String
    ): List<Unit>
}
