/*
 * Holds one inventory entry: id, name, an optional category id and an Int-coded common flag.
 */
package net.lorrodor.cyneria.dataclasses

data class Inventory(
    val id: Int,
    val inventory: String,
    val inventory_category_id: Int?,
    val is_common_flag: Int
)
