/*
 * Declares Retrofit calls that list a property's SOA records and read or upload the proof of
 * payment tied to one of them by its numeric id.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.ProofOfPayment
import net.lorrodor.cyneria.dataclasses.SOACyneria
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface SOACyneriaService {

    @GET("{type}/{property_uuid}/soa")
    suspend fun getCyneriaSoa(@Path("type") type : String, @Path("property_uuid") property: String): List<SOACyneria>


    /**
     * The id goes into the URL here, while the upload sends it as the soa_id form part.
     */
    @GET("{type}/{property_uuid}/soa/proof-of-payment/{soa_id}")
    suspend fun getProofOfPayment(@Path("type") type: String, @Path("property_uuid") property_uuid: String,@Path("soa_id") id:Long): ProofOfPayment

    /**
     * The attachment part is non-null, so a file is always sent, and both proof calls reply with
     * the same ProofOfPayment type.
     */
    @Multipart
    @POST("{type}/{property_uuid}/soa/proof-of-payment")
    suspend fun uploadProofOfPayment(
        @Path("type") type: String,
        @Path("property_uuid") property_uuid: String,
        @Part("soa_id") id: RequestBody,
        @Part attachment: MultipartBody.Part,
    ): ProofOfPayment

}
