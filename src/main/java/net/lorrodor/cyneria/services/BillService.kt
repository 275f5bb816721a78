/*
 * Lists the bills of one property from the billsV2 endpoint, with type and property uuid
 * substituted into the path.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.BillResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface BillService {
    @GET("{type}/{property_uuid}/billsV2")
    suspend fun getBills(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String
    ): List<BillResponse>
}
