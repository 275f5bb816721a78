/*
 * Declares Retrofit calls that list a property's vehicles and register a new one through a
 * multipart form.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.VehicleResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface VehicleService {

    @GET("{type}/{property}/vehicle/")
    suspend fun getVehicle(
        @Path("type") type: String,
        @Path("property") propertyUuid: String
    ): List<VehicleResponse>

    /**
     * The property uuid goes both into the path and into the property_uuid form part, so both
     * arguments are needed. The image and orocr file parts are non-null and so are always sent.
     * The raw ResponseBody leaves parsing to the caller.
     */
    @Multipart
    @POST("{type}/{property}/vehicle/register")
    suspend fun registerVehicle(
        @Path("type") type: String,
        @Path("property") propertyUuidPath: String,
        @Part("property_uuid") propertyUuid: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("tenant_uuid") tenantUuid: RequestBody,
        @Part("make") make: RequestBody,
        @Part("model") model: RequestBody,
        @Part("year") year: RequestBody,
        @Part("plate_number") plateNumber: RequestBody,
        @Part("remarks") remarks: RequestBody,

        @Part image: MultipartBody.Part,
        @Part orocr: MultipartBody.Part,
        @Part("avail_sticker") availSticker: RequestBody,

        ): ResponseBody
}
