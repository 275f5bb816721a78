/*
 * Holds one QR code record linked to a property by UUID, with optional label and account details.
 */
package net.lorrodor.cyneria.dataclasses

import kotlinx.serialization.Serializable

/**
 * Timestamps stay plain strings, so no date parsing or validation happens here.
 */
@Serializable
data class QRCode(
    val id: Long,
    val property_uuid: String,
    val qr_code: String,
    val label: String?,
    val account_name: String?,
    val account_number: String?,
    val description: String?,
    val created_at: String,
    val updated_at: String
)
