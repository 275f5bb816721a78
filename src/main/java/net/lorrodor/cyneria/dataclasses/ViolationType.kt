/*
 * Describes a violation category; only id and type are required.
 */
package net.lorrodor.cyneria.dataclasses

data class ViolationType(
    val id: Int,
    val type: String,
    val description: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null
)
