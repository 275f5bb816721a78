/*
 * One FAQ entry; every field except id is nullable, and only sort_order and updated_at default to
 * null.
 */
package net.lorrodor.cyneria.dataclasses

data class PropertyFaq(
    val id: Int,
    val question: String?,
    val answer: String?,
    val sort_order: Int? = null,
    val updated_at: String? = null
)
