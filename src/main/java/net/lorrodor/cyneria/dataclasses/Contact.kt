/*
 * Immutable record for one stored contact number with its timestamps.
 */
package net.lorrodor.cyneria.dataclasses

data class Contact(
    val id: Int,
    val contact_number: String,
    val created_at: String,
    val updated_at: String
)
