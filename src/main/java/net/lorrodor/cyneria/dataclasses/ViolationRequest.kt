/*
 * Carries an acknowledgement flag and remarks, both defaulting to null so either can be left out.
 */
package net.lorrodor.cyneria.dataclasses

data class ViolationRequest (
    val acknowledgement_flag : String? = null,
    val remarks: String? = null
)
