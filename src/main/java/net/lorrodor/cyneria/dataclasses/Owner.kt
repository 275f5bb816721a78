/*
 * Holds one owner record as an immutable value: only uuid and owner are required, and the other
 * twenty-one fields are nullable.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Dates such as birthdate, created_at and updated_at stay raw strings, so nothing here parses or
 * validates them.
 */
data class Owner (
    val uuid: String,
    val owner: String,
    val email: String?,
    val mobile_number: String?,
    val birthdate: String?,
    val gender: String?,
    val civil_status: String?,
    val photo_id: String?,
    val bank_id: Int?,
    val occupation: String?,
    val employer: String?,
    val employer_address: String?,
    val country_id: Int?,
    val city_id: Int?,
    val province_id: Int?,
    val created_at: String?,
    val updated_at: String?,
    val barangay: String?,
    val property_uuid: String?,
    val bill_reference_no: String?,
    val user_id: Int?,
    val nationality_id: Int?,
    val special_instructions: String?
)
