/*
 * Holds one visitor record as immutable values, with equality, hashing, copying and string form
 * generated from its constructor fields.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Every value, times included, is kept as a plain String; only the fields typed with a question
 * mark may be null.
 */
data class VisitorResponse(
    val uuid:String,
    val visitor:String,
    val email:String,
    val mobile_number:String,
    val tenant_uuid:String?,
    val owner_uuid:String?,
    val unit_Uuid:String,
    val property_uuid:String,
    val arrived_at:String,
    val departed_at:String?,
    val reason_to_visit:String?,
    val valid_id:String?,
    val status:String,
    val unit: Unit,
    val remarks:String,
    val vehicle_model:String?,
    val vehicle_make:String?,
    val vehicle_year:String?,
    val vehicle_plate_no:String?,
    val created_at:String,
    val updated_at:String
)
