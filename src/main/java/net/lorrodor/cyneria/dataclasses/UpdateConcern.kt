/*
 * Both fields default to null, so callers may set either one alone.
 */
package net.lorrodor.cyneria.dataclasses

data class UpdateConcern(val acknowledge_flag: String? = null, val remarks: String? = null)
