/*
 * Immutable record of one bill. Amounts are Doubles, while dates and timestamps stay as unparsed
 * strings. Links to other records are nullable ids or uuids. The generated equality and hashCode
 * compare every field, including the untyped particular.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only fields typed without ? must be non-null: user_id and particular_id are required, while
 * bill_id, house_owner_id, concern_id, subscription_id and utility_id may be null. Since
 * particular is Any?, callers must check its type before use.
 */
data class BillResponse(
    val id: Int,
    val bill: Double,
    val bill_no: Int,
    val reference_no: String?,
    val start: String,
    val end: String,
    val due_date: String,
    val penalty: Double,
    val status: String,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val user_id: Int,
    val particular_id: Int,
    val property_uuid: String?,
    val unit_uuid: String?,
    val created_at: String,
    val updated_at: String,
    val batch_no: String?,
    val initial_payment: Int,
    val description: String?,
    val is_posted: Int,
    val guest_uuid: String?,
    val bill_id: Int?,
    val house_owner_id: Int?,
    val contract_uuid: String?,
    val concern_id: Int?,
    val subscriber_uuid: String?,
    val subscription_id: Int?,
    val utility_id: Int?,
    val remarks: String?,
    val unit: Unit,
    val particular: Any?
)
