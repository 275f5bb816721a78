/*
 * Holds one violation record with its nested type, unit, owner, property and bill, plus optional
 * contests.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only details, image, occured_at and contests accept null; image, occured_at and contests default
 * to null.
 */
data class ViolationResponse(
    val id: Int,
    val reference_no: String,
    val property_uuid: String,
    val tenant_uuid: String,
    val owner_uuid: String,
    val unit_uuid: String,
    val type_id: Int,
    val violation: String,
    val details: String?,
    val image: String? = null,
    val is_billed: Int,
    val user_id: Int,
    val created_at: String,
    val updated_at: String,
    val occured_at: String? = null,
    val acknowledgement_flag: Int,
    val remarks: String,
    val type: ViolationType,
    val unit: Unit,
    val owner: Owner,
    val property: Property,
    val bill : BillResponse,
    val contests: List<ViolationContest>? = null
)
