/*
 * Holds one work permit record as a tree of immutable Kotlin data classes whose snake_case
 * property names match the JSON keys directly. The top-level class carries permit ids, people and
 * status, and keeps every date as an unparsed String. Its nested classes describe the attached
 * drawings, leases, workers and equipment, the required bill with its collections, and an optional
 * bond type, deed of sale, contract and contractor. Any non-nullable field without a default must
 * be supplied whenever the class is constructed, while the four list fields fall back to empty
 * lists when a caller leaves them out.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Single data class for parsing the full Work Permit JSON response.
 */
data class WorkPermitResponse(
    val id: Int,
    val property_uuid: String,
    val remark_id: Int? = null,
    val bond_type_id: Int? = null,
    val deedofsale_uuid: String? = null,
    val contract_uuid: String? = null,
    val created_by_user_id: Int,
    val deleted_by_user_id: Int,
    val work_permit_contractor_id: Int,
    val concern_subcategory_id: Int,
    val bill_id: Int,
    val work_category: String,
    val bond_amount: Double? = null,
    val authorize_representative: String,
    val contact_person: String,
    val proof_of_refund: String? = null,
    val approved_by: Int,
    val start_date: String,
    val end_date: String,
    val created_at: String,
    val updated_at: String,
    val status: String,
    val decline_by: String?,
    val timeline: String?,

    val drawing: List<Drawing> = emptyList(),
    val lease: List<Lease> = emptyList(),
    val workers: List<Worker> = emptyList(),
    val equipment: List<Equipment> = emptyList(),

    val bill: Bill,
    val bondtype: BondTypeWrapper? = null,

    val remarks: String? = null,
    val deedofsale: DeedOfSale? = null,
    val contract: Contract? = null,
    val contractor: Contractor? = null
) {
    /**
     * One drawing attached to the permit; work_permit_id links back to the parent's id, and the
     * drawing itself is held as a String.
     */
    data class Drawing(
        val id: Int,
        val work_permit_id: Int,
        val drawing: String,
        val created_at: String,
        val updated_at: String
    )
    /**
     * Unlike the other list items, this one requires only id and lease; work_permit_id and both
     * timestamps may be null.
     */
    data class Lease(
        val id: Int,
        val work_permit_id: Int? = null,
        val lease: String,
        val created_at: String? = null,
        val updated_at: String? = null
    )
    /**
     * A worker named on the permit; scope_of_work and valid_id are plain Strings, and every field
     * is required.
     */
    data class Worker(
        val id: Int,
        val work_permit_id: Int,
        val name: String,
        val scope_of_work: String,
        val valid_id: String,
        val created_at: String,
        val updated_at: String
    )
    /**
     * A piece of equipment listed on the permit; every field is non-nullable, including model and
     * remarks.
     */
    data class Equipment(
        val id: Int,
        val work_permit_id: Int,
        val equipment_name: String,
        val model: String,
        val remarks: String,
        val created_at: String,
        val updated_at: String
    )
    /**
     * Every field has a default, so Bill() with no arguments is valid: bill becomes 0, collections
     * becomes an empty list and all the others become null. Here bill_id is a String, while the
     * parent's bill_id is an Int.
     */
    data class Bill(
        val id: Int? = null,
        val bill: Int = 0,
        val bill_no: Int? = null,
        val reference_no: String? = null,
        val start: String? = null,
        val end: String? = null,
        val due_date: String? = null,
        val penalty: Double? = null,
        val status: String? = null,
        val tenant_uuid: String? = null,
        val owner_uuid: String? = null,
        val user_id: Int? = null,
        val particular_id: Int? = null,
        val property_uuid: String? = null,
        val unit_uuid: String? = null,
        val created_at: String? = null,
        val updated_at: String? = null,
        val batch_no: String? = null,
        val initial_payment: Int? = null,
        val description: String? = null,
        val is_posted: Int? = null,
        val deleted_at: String? = null,
        val guest_uuid: String? = null,
        val bill_id: String? = null,
        val house_owner_id: String? = null,
        val contract_uuid: String? = null,
        val concern_id: String? = null,
        val subscriber_uuid: String? = null,
        val subscription_id: String? = null,
        val utility_id: String? = null,
        val remarks: String? = null,
        val collections: List<CollectionItem> = emptyList()
    )
    /**
     * A payment recorded against a bill; only id and collection are required, and
     * actual_amount_deposited is a String kept apart from the Int collection value.
     */
    data class CollectionItem(
        val id: Int,
        val collection: Int,
        val tenant_uuid: String? = null,
        val unit_uuid: String? = null,
        val property_uuid: String? = null,
        val owner_uuid: String? = null,
        val user_id: Int? = null,
        val ar_no: Int? = null,
        val bill_reference_no: String? = null,
        val form: String? = null,
        val bill_id: Int? = null,
        val note: String? = null,
        val reason_for_deletion: String? = null,
        val proof_of_payment: String? = null,
        val created_at: String? = null,
        val updated_at: String? = null,
        val bank: String? = null,
        val check_no: String? = null,
        val batch_no: String? = null,
        val description: String? = null,
        val is_deposit: Int? = null,
        val is_posted: Int? = null,
        val deleted_at: String? = null,
        val guest_uuid: String? = null,
        val date_deposited: String? = null,
        val deposit_slip: String? = null,
        val check_reference_no: String? = null,
        val or_no: String? = null,
        val contract_uuid: String? = null,
        val subscriber_uuid: String? = null,
        val mode_of_payment_id: Int? = null,
        val is_deposit_active_flag: Int? = null,
        val remarks: String? = null,
        val actual_amount_deposited: String? = null
    )
    /**
     * Bond type details; all four fields are optional and default to null.
     */
    data class BondTypeWrapper(
        val id: Int? = null,
        val type: String? = null,
        val created_at: String? = null,
        val updated_at: String? = null
    )
    /**
     * Inside WorkPermitResponse the name Unit resolves to the nested class below rather than
     * kotlin.Unit, so this unit holds a unit label.
     */
    data class DeedOfSale(
        val owner: Owner? = null,
        val unit: Unit? = null
    )
    /**
     * Pairs a tenant with a unit, both nullable, in the same shape as DeedOfSale's owner and unit.
     */
    data class Contract(
        val tenant: Tenant? = null,
        val unit: Unit? = null
    )
    /**
     * Every field is required whenever a Contractor is built, but the parent's contractor
     * reference itself may be null.
     */
    data class Contractor(
        val id: Int,
        val name: String,
        val mobile_number: String
    )
    data class Owner(
        val name: String?
    )
    data class Tenant(
        val name: String?
    )
    /**
     * This class shadows kotlin.Unit for all code written inside WorkPermitResponse; outside it,
     * the class is referred to as WorkPermitResponse.Unit.
     */
    data class Unit(
        val unit: String?
    )
}
