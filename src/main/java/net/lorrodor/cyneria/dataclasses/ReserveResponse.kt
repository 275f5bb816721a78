/*
 * Holds one amenity reservation as plain values, bundling its property, owner and amenity records;
 * dates, times and status stay unparsed strings.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Tenant, owner, booking type, pax count and remarks may be null, but the nested records may not.
 */
data class ReserveResponse(
    val id: Int,
    val amenity_id: Int,
    val property_uuid: String,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val start_date: String,
    val booking_type: String?,
    val number_of_pax: Int?,
    val end_date: String,
    val start_time: String,
    val end_time: String,
    val status: String,
    val remarks: String?,
    val created_at: String,
    val updated_at: String,
    val property: Property,
    val owner: Owner,
    val amenity: AmenityResponse
)
