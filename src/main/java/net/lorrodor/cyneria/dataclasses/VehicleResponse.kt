/*
 * Holds one vehicle record, with its owner and bill nested as objects beside the plain fields.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only the fields marked ? may be null, and year is kept as a String rather than a number.
 */
data class VehicleResponse(
    val id : Int,
    val make : String,
    val model: String,
    val year: String,
    val plate_number: String,
    val tenant_uuid: String?,
    val user_id: Int?,
    val owner_uuid: String?,
    val property_uuid: String,
    val bill_id: Int?,
    val status: String?,
    val remarks: String?,
    val image: String,
    val orocr: String,
    val avail_sticker: Int,
    val created_at: String,
    val updated_at: String,
    val owner: Owner,
    val bill: BillResponse
)
