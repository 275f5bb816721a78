/*
 * Holds an equipment entry's name, model and remarks; none may be null.
 */
package net.lorrodor.cyneria.dataclasses

data class Equipment(
    val equipment_name: String,
    val remarks: String,
    val model: String
)
