/*
 * Fetches the available payment modes; no parameters are sent.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.ModeOfPaymentResponse
import retrofit2.http.GET

interface ModeOfPaymentService {

    @GET("mode-of-payment")
    suspend fun getModeOfPayment(

    ): List<ModeOfPaymentResponse>
}
