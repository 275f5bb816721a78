/*
 * Holds one amenity reservation: its property, nullable tenant and owner, date and time span,
 * status, remarks and bill id.
 */
package net.lorrodor.cyneria.dataclasses

data class ReserveAmenity(
    val id: Int,
    val amenity_id: Int,
    val property_uuid: String,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val start_date: String,
    val end_date: String,
    val start_time: String,
    val end_time: String,
    val status: String,
    val remarks: String?,
    val bill_id: Int,
)
