/*
 * Retrofit calls that create a gate pass from a request body and list a property's gate passes,
 * both under {type}/{property}.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.CreateGatePassRequest
import net.lorrodor.cyneria.dataclasses.GatePassResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface GatePassService {
    /**
     * Non-2xx replies throw because the body type is returned directly.
     */
    @POST("{type}/{property}/gate-pass/create")
    suspend fun createGatePass(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Body request: CreateGatePassRequest
    ): GatePassResponse

    @GET("{type}/{property}/gate-pass")
    suspend fun getGatePasses(
        @Path("type") type: String,
        @Path("property") propertyUuid: String
    ): List<GatePassResponse>
}
