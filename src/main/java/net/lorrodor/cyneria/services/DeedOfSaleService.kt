package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.dataclasses.DeedOfSaleResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface DeedOfSaleService {
    @GET("{type}/{property}/deed-of-sales/{owner_uuid}")
    suspend fun getDeedOfSale(
        @Path("type") type: String,
        @Path("property") propertyId: String,
        @Path("owner_uuid") ownerUuid: String,
        @Query("unit_uuid") unitUuid: String?
    ): List<DeedOfSale>

    /**
     * Null parts are left out of the request: price and status are always sent, the other text
     * fields only when filled in, and a file part only when there is a file for it.
     */
    @Multipart
    @POST("{type}/{property}/deed-of-sales/update/{uuid}")
    suspend fun  updateDeedOfSale(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("uuid") deedUuid: String,
        @Part("price") price: RequestBody,
        @Part("status") status: RequestBody,
        @Part("turnover_at") turnoverAt: RequestBody?,
        @Part("acceptance_at") acceptanceAt: RequestBody?,
        @Part("remarks") remarks: RequestBody?,
        @Part contract: MultipartBody.Part?,
        @Part title: MultipartBody.Part?,
        @Part tax_declaration: MultipartBody.Part?,
        @Part deed_of_sales: MultipartBody.Part?,
        @Part contract_to_sell: MultipartBody.Part?,
        @Part certificate_of_membership: MultipartBody.Part?,
        @Part business_permit: MultipartBody.Part?,
        @Part("size") size: RequestBody?,
        @Part("occupancy") occupancy: RequestBody?,
    ): DeedOfSaleResponse
}
