/*
 * Holds one revenue entry for a property, with its own amount beside a separate totalAmount;
 * unit_uuid may be null.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Both amounts are Double, so sums can carry floating-point rounding.
 */
data class RevenueStats(
    val id: Int,
    val property_uuid: String,
    val description: String,
    val type: String,
    val amount: Double,
    val personnel_id: Int,
    val source_id: Int,
    val created_at: String,
    val updated_at: String,
    val unit_uuid: String?,
    val totalAmount: Double
)
