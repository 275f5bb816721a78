/*
 * Holds one deed-of-sale record in read-only properties: identifiers, price, dates, document and
 * status fields, and the linked unit and owner values.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Only uuid, owner_uuid, unit_uuid, isThePropertyOnLoan, unit and owner are non-null; every other
 * field may be null. The loan flag is an Int, while the rental flag is a nullable Boolean. The
 * generated equals and copy use all 27 properties.
 */
data class DeedOfSale(
    val uuid: String,
    val owner_uuid: String,
    val unit_uuid: String,
    val price: Double?,
    val classification: String?,
    val turnover_at: String?,
    val status: String?,
    val contract: String?,
    val created_at: String?,
    val updated_at: String?,
    val property_uuid: String?,
    val title: String?,
    val tax_declaration: String?,
    val deed_of_sales: String?,
    val contract_to_sell: String?,
    val certificate_of_membership: String?,
    val isThePropertyOnLoan: Int,
    val financing_company: String?,
    val is_the_unit_for_rent_to_tenant: Boolean?,
    val deleted_at: String?,
    val backout_at: String?,
    val backout_reason: String?,
    val business_permit: String?,
    val remarks: String?,
    val acceptance_at: String?,
    val unit: Unit,
    val owner: Owner,
)
