/*
 * Carries a property's mobile, email and telephone contact details, an Int visibility flag, and
 * the linked contact record.
 */
package net.lorrodor.cyneria.dataclasses

data class PropertyContact(
    val id: Int,
    val property_uuid: String,
    val contact_number_id: Int,
    val mobile_number: String,
    val email_address: String,
    val telephone_number: String,
    val is_visible_flag: Int,
    val created_at: String,
    val updated_at: String,
    val contact: Contact
)
