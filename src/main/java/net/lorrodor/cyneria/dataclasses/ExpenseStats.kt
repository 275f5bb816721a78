/*
 * Holds one expense record, tying an amount and type to a property, an optional unit, personnel
 * and a source, alongside a separate totalAmount.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only unit_uuid may be null and no field has a default, so every other value must be supplied.
 */
data class ExpenseStats(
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
