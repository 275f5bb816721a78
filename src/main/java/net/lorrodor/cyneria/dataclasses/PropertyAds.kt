/*
 * One ad for a property: link may be null, and is_active is an Int flag rather than a Boolean.
 */
package net.lorrodor.cyneria.dataclasses

data class PropertyAds(
    val id: Int,
    val property_uuid: String,
    val type: String,
    val image_path: String,
    val link: String?,
    val is_active: Int,
    val created_at: String,
    val updated_at: String
)
