/*
 * Declares Retrofit calls that read a property's payment requests and submit new ones, with bills
 * and proof-of-payment files sent as multipart parts.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PaymentRequest
import net.lorrodor.cyneria.dataclasses.PaymentRequestResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PaymentRequestService{
    /**
     * Both path segments come from the arguments, so the caller picks the route prefix.
     */
    @GET("{type}/{property_uuid}/payment-requestsV2/")
    suspend fun getPaymentRequest(@Path("type") type:String,@Path("property_uuid") prop_uuid: String):List<PaymentRequest>


    /**
     * The route prefix is fixed to owner, and type is sent as a form part. Optional parts left
     * null are omitted, and the Response wrapper lets the caller read non-2xx replies without an
     * exception.
     */
    @Multipart
    @POST("owner/{property_uuid}/payment-requestsV2/process")
    suspend fun createAndConfirmPaymentRequests(
        @Path("property_uuid") prop_uuid: String,
        @Part("type") type: RequestBody,
        @Part("mode_of_payment_id") mode_of_payment_id: RequestBody,
        @Part("recipient_uuid") recipient_uuid: RequestBody?=null,
        @Part("bank_name") bank_name: RequestBody?=null,
        @Part("check_reference_no") refno: RequestBody?=null,
        @Part("date_deposited") datedeposit: RequestBody?=null,
        @Part bills: List<MultipartBody.Part>,
        @Part proof_of_payment: List<MultipartBody.Part>
    ): Response<PaymentRequestResponse>
}
