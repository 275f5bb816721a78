/*
 * Holds one payment-proof record as immutable values; only created_at and updated_at may be null.
 */
package net.lorrodor.cyneria.dataclasses

data class ProofOfPayment(
    val id: Int,
    val soa_id: Int,
    val user_id: Int,
    val remarks: String,
    val attachment: String,
    val is_approved: Boolean,
    val created_at: String?,
    val updated_at: String?,
    val full_url: String
)
