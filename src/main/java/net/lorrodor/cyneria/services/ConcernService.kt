/*
 * Retrofit declarations for creating, listing and acknowledging concerns, all under a
 * {type}/{property_uuid} prefix. Creation goes out as a multipart form so an image can travel with
 * the text fields.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.ConcernRequest
import net.lorrodor.cyneria.dataclasses.ConcernResponse
import net.lorrodor.cyneria.dataclasses.UpdateConcern
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface ConcernService {
    /**
     * The caller must wrap each text field as a RequestBody; the image part carries its own form
     * name, and when it is null Retrofit leaves it out of the request.
     */
    @Multipart @POST("{type}/{property_uuid}/concern/createConcerns")
    suspend fun createConcern(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String,
        @Part("unit_uuid") unitUuid: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("category_id") categoryId: RequestBody,
        @Part("subject") subject: RequestBody,
        @Part("concern") concern: RequestBody,
        @Part("mobile_number") mobileNumber: RequestBody,
        @Part image: MultipartBody.Part? = null,
        @Part("subcategory_id") subcategoryId: RequestBody,
        @Part("availability_time") availabilityTime: RequestBody,
        @Part("availability_date") availabilityDate: RequestBody
    ): Response<ConcernRequest>

    /**
     * Returned as Response, so an error status reaches the caller instead of being thrown.
     */
    @GET("{type}/{property}/concern/getConcerns/{owner_uuid}")
    suspend fun getConcerns(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("owner_uuid") ownerUuid: String
    ): Response<List<ConcernResponse>>

    /**
     * Returning the body type directly means a non-2xx reply throws HttpException.
     */
    @PUT("{type}/{property_uuid}/concern/acknowledge/{id}")
    suspend fun updateConcern(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String,
        @Path("id") concernId: Int,
        @Body body: UpdateConcern
    ): ConcernResponse
}
