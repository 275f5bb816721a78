/*
 * Immutable record of a person's name, with mobile number and relationship left optional.
 */
package net.lorrodor.cyneria.dataclasses

data class AuthorizedPersonnel(
    val name: String,
    val mobile_number: String?,
    val relationship_to_resident: String?
)
