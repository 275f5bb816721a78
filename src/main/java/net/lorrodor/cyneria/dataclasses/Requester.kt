/*
 * Holds one requester's account record as an immutable value; nullable properties may be absent,
 * and every other property must be supplied at construction.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * As a data class, equals, hashCode and copy cover all thirty-two properties, so instances differ
 * if any field differs. Timestamps stay as unparsed strings, and flags such as dark_mode stay as
 * Int.
 */
data class Requester(
    val id: Int,
    val name: String,
    val gender: String?,
    val username: String,
    val mobile_number: String?,
    val email: String,
    val role_id: Int,
    val avatar: String?,
    val status: String,
    val email_verified_at: String?,
    val account_owner_id: Int,
    val created_at: String,
    val updated_at: String,
    val active_status: Int,
    val dark_mode: Int,
    val messenger_color: String,
    val external_id: String?,
    val pm_type: String?,
    val pm_last_four: String?,
    val trial_ends_at: String?,
    val address: String?,
    val city: String?,
    val zip_code: String?,
    val checkoutoption_id: Int,
    val plan_id: Int,
    val discount_code: String?,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val user_type: String?,
    val is_privacy_policy_accepted: Int,
    val is_terms_and_conditions_accepted: Int,
    val fcm_tokens: List<String>?,
)
