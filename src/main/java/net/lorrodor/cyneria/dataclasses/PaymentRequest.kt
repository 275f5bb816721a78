/*
 * Holds one payment request as immutable values: its ids, amount, status, batch, deposit details
 * and timestamps, plus the bill, unit, owner, tenant and payment mode it links to.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Tenant is the only nested object that may be null; owner is required even though owner_uuid is
 * nullable.
 */
data class PaymentRequest (
    val id: Int,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val bill_nos: String?,
    val amount: Int,
    val proof_of_payment: String,
    val batch_no: String,
    val status: String,
    val reason_for_rejection: String?,
    val created_at: String,
    val updated_at: String,
    val mode_of_payment: String?,
    val user_id: Int,
    val date_deposited: String?,
    val bank_name: String?,
    val check_reference_no: String?,
    val property_uuid: String,
    val bill_id: Int,
    val mode_of_payment_id: Int,
    val guest_uuid: String?,
    val bill: BillResponse,
    val unit: Unit,
    val tenant: Tenant?,
    val owner: Owner,
    val modeofpayment: ModeOfPaymentResponse
)
