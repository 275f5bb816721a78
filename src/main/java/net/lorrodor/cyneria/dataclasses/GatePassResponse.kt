/*
 * Carries one gate pass record with its nested property, owner, unit and particulars; it has no
 * behaviour beyond the equality, copying and string form that a data class generates.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Flags such as is_approved_flag are kept as Int and timestamps as unparsed String; only is_urgent
 * has a default, so it alone may be left out when constructing.
 */
data class GatePassResponse(
    val id: Int,
    val property_uuid: String,
    val created_by_user_id: Int,
    val deleted_by_user_id: Int?,
    val contract_uuid: String?,
    val tenant_uuid: String?,
    val owner_uuid: String,
    val is_approved_flag: Int,
    val approver_id: Int?,
    val authorized_personnel_id: Int?,
    val plate_number: String,
    val vehicle_type: String,
    val purpose: String,
    val remarks: String,
    val description: String,
    val approved_at: String?,
    val rejected_at: String?,
    val created_at: String,
    val updated_at: String,
    val valid_until_at: String?,
    val unit_uuid: String?,
    val deed_of_sale_uuid: String?,
    val status: String,
    val is_urgent: Int? = null,
    val deedofSale: DeedOfSale,
    val unit: Unit,
    val property: Property,
    val owner: Owner,
    val requester: Requester?,
    val authorized_personnel: List<AuthorizedPersonnel>?,
    val gate_pass_particular: List<GatePassParticular>
)
