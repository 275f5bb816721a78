/*
 * Declares Retrofit calls that list a property's work permits and create one from a multipart form
 * that mixes text fields, single files and file lists.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.WorkPermitResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface WorkpermitService {
    /**
     * A form-encoded POST serves as the list query. A null owner or tenant uuid is left out of the
     * form, so passing neither sends no filter fields.
     */
    @FormUrlEncoded
    @POST("{type}/{property}/workpermits")
    suspend fun getAllWorkPermits(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Field("ownerUuid") owner_uuid: String? = null,
        @Field("tenantUuid") tenant_uuid: String? = null
    ): List<WorkPermitResponse>

    /**
     * The Accept header asks for a JSON reply. The ten text parts are required, each nullable part
     * left null is omitted from the body, and each element of a list becomes its own part.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("{type}/{property}/create-workpermits")
    suspend fun createWorkPermit(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Part("deedofsale_uuid") deedofsaleUuid: RequestBody,
        @Part("contract_uuid") contractUuid: RequestBody,
        @Part("work_category") workCategory: RequestBody,
        @Part("authorize_representative") authorizeRepresentative: RequestBody,
        @Part("contact_person") contactPerson: RequestBody,
        @Part("concern_subcategory_id") concernSubcategoryId: RequestBody,
        @Part("start_date") startDate: RequestBody,
        @Part("end_date") endDate: RequestBody,
        @Part("name") name: RequestBody,
        @Part("mobile_number") mobileNumber: RequestBody,
        @Part documents: List<MultipartBody.Part>? = null,
        @Part leaseContract: MultipartBody.Part? = null,
        @Part("personnel") personnel: RequestBody? = null,
        @Part personnelValidIds: List<MultipartBody.Part>? = null,
        @Part("equipment") equipments: RequestBody? = null,
        @Part txtFile: MultipartBody.Part? = null
    ): WorkPermitResponse

}
