/*
 * Immutable record for a submitted concern: category and concern text are required, while owner,
 * subcategory, subject, image and mobile number may be null.
 */
package net.lorrodor.cyneria.dataclasses

data class ConcernRequest(
    val id: Long,
    val property_uuid: String,
    val owner_uuid: String?,
    val category_id: Int,
    val subcategory_id: Int?,
    val subject: String?,
    val concern: String,
    val image: String?,
    val status: String,
    val mobile_number: String?,
    val created_at: String,
    val updated_at: String
)
