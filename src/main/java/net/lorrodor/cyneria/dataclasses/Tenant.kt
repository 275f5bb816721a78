/*
 * Single-field record holding a photo_id that may be null.
 */
package net.lorrodor.cyneria.dataclasses

data class Tenant(
    val photo_id: String?
)
