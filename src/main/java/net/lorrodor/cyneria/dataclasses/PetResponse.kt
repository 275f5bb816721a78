/*
 * Holds one pet record as immutable values, with a nested Owner, Tenant and BillResponse.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only id and bill must be present; every other field may be null.
 */
data class PetResponse(
    val id: Int,
    val name: String?,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val property_uuid: String?,
    val bill_id: Int?,
    val remarks: String?,
    val type: String?,
    val breed: String?,
    val status: String?,
    val size: Int?,
    val weight: Double?,
    val image: String?,
    val vaccination_cert: String?,
    val created_at: String?,
    val updated_at: String?,
    val color: String?,
    val gender: String?,
    val owner: Owner?,
    val tenant: Tenant?,
    val bill: BillResponse,
)
