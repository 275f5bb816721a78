/*
 * Holds one deed-of-sale record as plain values: identifiers, price, status and timestamps are all
 * kept as strings with no parsing, and each nullable field may be absent.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Being a data class, two instances with equal field values compare equal and give the same hash
 * code.
 */
data class DeedOfSaleResponse(
    val uuid: String,
    val owner_uuid: String,
    val unit_uuid: String,
    val price: String,
    val classification: String,
    val turnover_at: String?,
    val status: String,
    val contract: String?,
    val created_at: String,
    val updated_at: String,
    val property_uuid: String,
    val title: String?,
    val tax_declaration: String?,
    val deed_of_sales: String?,
    val contract_to_sell: String?,
    val certificate_of_membership: String?,
    val is_the_property_on_loan: Boolean?,
    val financing_company: String?,
    val is_the_unit_for_rent_to_tenants: Boolean?,
    val deleted_at: String?,
    val backout_at: String?,
    val backout_reason: String?,
    val business_permit: String?,
    val remarks: String?,
    val acceptance_at: String?
)
