/*
 * Pairs a batch number and payment mode id with an updated count and the matching payment
 * requests.
 */
package net.lorrodor.cyneria.dataclasses

data class PaymentRequestResponse (
    val batchNo: String,
    val mode_of_payment_id:String,
    val updatedCount: Int,
    val paymentRequests: List<PaymentRequest>
)
