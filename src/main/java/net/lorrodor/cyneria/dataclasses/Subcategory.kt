/*
 * Plain value record of a subcategory under a category_id; only description is nullable.
 */
package net.lorrodor.cyneria.dataclasses

data class Subcategory(
    val id: Int,
    val category_id: Int,
    val subcategory: String,
    val description: String?,
    val created_at: String,
    val updated_at: String,
    val partner_link: String
)
