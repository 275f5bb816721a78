/*
 * Carries one property's policy settings as a single immutable record, with no behaviour of its
 * own.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Being a data class, equality, hashCode, toString and copy cover every constructor property, so
 * two instances with identical values compare equal. Every field is a val, so a changed setting
 * means building a new instance, for example with copy. The nullable fields may be null, but every
 * other field must be supplied. Fields named as flags or enabled switches are typed Int rather
 * than Boolean, so callers must compare them as numbers.
 */
data class PropertyPolicyResponse(
    val id: Int,
    val management_fee_long_term: Int?,
    val management_fee_short_term: Int?,
    val management_fee_transient: Int?,
    val marketing_fee: Int?,
    val is_penalty_enabled_for_late_fees: Int?,
    val penalty_for_late_fees_value: String,
    val penalty_for_late_fees_description: String,
    val bills_due_date_after: Int,
    val auto_send_bulk_bills: Int,
    val contract_expires_before: Int,
    val is_sending_expiring_contracts_enabled: Int,
    val bill_expires_after: Int,
    val association_dues_rate_per_sqm: Double?,
    val electric_rate: Double?,
    val water_rate: Double?,
    val parking_dues_rate_per_sqm: Double?,
    val water_minimum_charge: Double?,
    val electric_minimum_charge: Double?,
    val transient_contract_duration_in_days: Int,
    val short_term_contract_duration_in_days: Int,
    val long_term_contract_duration_in_days: Int,
    val note_to_bill: String?,
    val note_to_transient: String?,
    val created_at: String?,
    val updated_at: String?,
    val is_billing_advance_flag: Int?,
    val permit_expiration_alerts_in_days: Int,
    val pet_registration_fee: Double,
    val is_property_pet_friendly_flag: Int,
    val gate_pass_guidelines: String?,
    val is_rfp_approval_needed_flag: Int,
    val rfp_approver_count: Int,
    val rfp_approver1_id: Int?,
    val rfp_approver2_id: Int?,
    val rfp_approver3_id: Int?,
    val vehicle_registration_fee: Int,
    val is_sending_payment_confirmation_enabled: Int,
    val max_number_of_hours_per_equipment_in_amenity_reservations: Int
)
