/*
 * Declares an immutable record of one collection, with its linked bill, unit and property nested
 * as whole objects.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * As a data class, its equality, hashCode and copy cover every constructor field, nested objects
 * included; fields typed with a question mark may be null, and dates, some flags and some amounts
 * stay plain strings rather than parsed values.
 */
data class CollectionResponse(
    val id: Int,
    val collection: Double,
    val tenant_uuid: String,
    val unit_uuid: String,
    val property_uuid: String,
    val owner_uuid: String?,
    val user_id: Int,
    val ar_no: Int,
    val bill_reference_no: String,
    val form: String,
    val bill_id: Int,
    val note: String?,
    val reason_for_deletion: String?,
    val proof_of_payment: String?,
    val created_at: String,
    val updated_at: String,
    val bank: String?,
    val check_no: String?,
    val batch_no: String?,
    val description: String?,
    val is_deposit: String?,
    val is_posted: Int,
    val deleted_at: String?,
    val guest_uuid: String?,
    val date_deposited: String?,
    val deposit_slip: String?,
    val check_reference_no: String?,
    val or_no: String?,
    val contract_uuid: String?,
    val subscriber_uuid: String?,
    val mode_of_payment_id: Int,
    val is_deposit_active_flag: Int,
    val remarks: String?,
    val actual_amount_deposited: String?,
    val bill: BillResponse,
    val unit: Unit,
    val property: Property
)
