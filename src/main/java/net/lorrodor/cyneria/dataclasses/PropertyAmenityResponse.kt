/*
 * Carries one amenity offered at a property, with its availability, hourly rate, day and time
 * window, and linked amenity record.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only thumbnail may be null.
 */
data class PropertyAmenityResponse(
    val id: Int,
    val property_uuid: String,
    val amenity_id: Int,
    val description: String,
    val thumbnail: String?,
    val is_available_flag: Int,
    val rate_per_hour: Int,
    val is_for_free_flag: Int,
    val start_day: String,
    val end_day: String,
    val start_time: Int,
    val end_time: Int,
    val created_at: String,
    val updated_at: String,
    val amenity: AmenityResponse
)
