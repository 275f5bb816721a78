/*
 * Immutable amenity record: a numeric id plus the amenity's text and description.
 */
package net.lorrodor.cyneria.dataclasses

data class AmenityResponse(
    val id: Int,
    val amenity: String,
    val description: String
)
