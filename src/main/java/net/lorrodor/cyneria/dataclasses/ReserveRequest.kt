/*
 * Carries an amenity booking request; tenant_uuid, owner_uuid, remarks, end_time and number_of_pax
 * may be null, unlike the start fields.
 */
package net.lorrodor.cyneria.dataclasses

data class ReserveRequest(
    val property_uuid: String,
    val amenity_id: Int,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val start_date: String,
    val start_time: String,
    val booking_type: String,
    val remarks: String?,
    val end_time: String?,
    val number_of_pax: Int?,
)
