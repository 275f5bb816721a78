/*
 * Retrofit declarations for property amenities: listing them, reading reservations and posting a
 * new reservation, each under a {type}/{property} URL prefix.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PropertyAmenityResponse
import net.lorrodor.cyneria.dataclasses.ReserveAmenity
import net.lorrodor.cyneria.dataclasses.ReserveRequest
import net.lorrodor.cyneria.dataclasses.ReserveResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AmenityService {
    @GET("{type}/{property}/propertyAmenity")
    suspend fun getPropertyAmenities(
        @Path("type") type: String,
        @Path("property") propertyId: String
    ): List<PropertyAmenityResponse>


    @GET("{type}/{property}/propertyAmenity/getReserveAmenity")
    suspend fun getReserve(
        @Path("type") type: String,
        @Path("property") propertyId: String
    ): List<ReserveAmenity>

    /**
     * Both uuids are non-null, so every request carries both query parameters, even when one of
     * them is empty.
     */
    @GET("{type}/{property}/propertyAmenity/getReserve")
    suspend fun getReserveAmenity(
        @Path("type") type: String,
        @Path("property") propertyId: String,
        @Query("owner_uuid") ownerUuid: String,
        @Query("tenant_uuid") tenantUuid: String
    ): List<ReserveResponse>

    /**
     * Wrapping the result in Response means a non-2xx reply does not throw; the caller must check
     * isSuccessful and handle a body that may be null.
     */
    @POST("{type}/{property}/propertyAmenity/reserve")
    suspend fun reserveAmenity(
        @Path("type") type: String,
        @Path("property") propertyId: String,
        @Body request: ReserveRequest
    ): Response<ReserveResponse>
}
