/*
 * Carries the data for creating a gate pass; purpose, resident type and mobile number are
 * required, and every other field defaults to null when left out.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * As a data class, requests with equal fields compare equal, and copy() can change single fields.
 */
data class CreateGatePassRequest(
    val purpose: String,
    val resident_type: String,

    val tenant_uuid: String? = null,
    val owner_uuid: String? = null,

    val unit_uuid: String? = null,
    val deed_of_sale_uuid: String? = null,
    val contract_uuid: String? = null,
    val mobile_number: String,

    val particulars: List<GatePassParticularRequest>? = null,
    val authorized_personnel: AuthorizedPersonnel? = null,

    val plate_number: String? = null,
    val vehicle_type: String? = null,

    val valid_until_at: String? = null,
    val is_urgent: String? = null
)
