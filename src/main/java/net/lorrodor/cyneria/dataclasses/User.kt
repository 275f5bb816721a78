package net.lorrodor.cyneria.dataclasses

/**
 * mobile_number and the three uuid fields may be null; cyneria_soas must not be.
 */
data class User(
    val token: String,
    val id: Int,
    val name: String,
    val username: String,
    val email: String,
    val role_id: String,
    val mobile_number: String?,
    val portalTenantUuid: String?,
    val owner_uuid: String?,
    val tenant_uuid: String?,
    val cyneria_soas: List<SOACyneria>,
    val is_info_confirmed: Int
)
