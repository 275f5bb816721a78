package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PetResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PetService {

    @GET("{type}/{property}/pet/")
    suspend fun getPets(
        @Path("type") type: String,
        @Path("property") propertyUuid: String
    ): List<PetResponse>

    /**
     * The form part "type" is separate from the path segment "type", so both must be passed. Both
     * file parts are optional: a null image or vaccination certificate is left out of the body.
     */
    @Multipart
    @POST("{type}/{property}/pet/register")
    suspend fun registerPet(
        @Path("type") type: String,
        @Path("property") propertyId: String,
        @Part("name") name: RequestBody,
        @Part("tenant_uuid") tenantUuid: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("remarks") remarks: RequestBody,
        @Part("type") typ: RequestBody,
        @Part("breed") breed: RequestBody,
        @Part("size") size: RequestBody,
        @Part("weight") weight: RequestBody,
        @Part("property_uuid") prop: RequestBody,
        @Part("color") color:RequestBody,
        @Part("gender") gender:RequestBody,
        @Part("amount") amount:RequestBody,

        @Part image: MultipartBody.Part?,
        @Part vaccination_cert: MultipartBody.Part?
    ): ResponseBody

}
