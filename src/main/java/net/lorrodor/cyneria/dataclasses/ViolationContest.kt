/*
 * Status and timestamps of one contest, all held as nullable strings; every field except id and
 * status defaults to null.
 */
package net.lorrodor.cyneria.dataclasses

data class ViolationContest(
    val id: Int,
    val status: String?,
    val resolution: String? = null,
    val accepted_at: String? = null,
    val expires_at: String? = null,
    val resolved_at: String? = null,
    val created_at: String? = null
)
