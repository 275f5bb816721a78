/*
 * Plain immutable record for one concern category: its id, name, description and timestamps.
 */
package net.lorrodor.cyneria.dataclasses

data class ConcernCategory(
    val id: Int,
    val category: String,
    val description: String,
    val created_at: String,
    val updated_at: String
)
