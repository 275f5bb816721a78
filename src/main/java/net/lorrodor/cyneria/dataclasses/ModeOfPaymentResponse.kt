/*
 * Holds one payment mode with its id, its label and an Int-coded active flag.
 */
package net.lorrodor.cyneria.dataclasses

data class ModeOfPaymentResponse(
    val id: Int,
    val mode_of_payment: String,
    val is_active_flag: Int
)
