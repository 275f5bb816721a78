package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.ViolationRequest
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface ViolationService {
    @GET("violations")
    suspend fun getViolation(): List<ViolationResponse>

    /**
     * Replies with a list of violations rather than a single object.
     */
    @PUT("violation/{violationId}")
    suspend fun updateViolation(
        @Path("violationId") violationId: Int,
        @Body violationRequest: ViolationRequest
    ): List<ViolationResponse>

}
