/*
 * One chat message of a contest, as listed in ViolationContestDetail; is_mine defaults to false,
 * and every other field except id is nullable with no default.
 */
package net.lorrodor.cyneria.dataclasses

data class ViolationContestMessage(
    val id: Int,
    val body: String?,
    val attachment: String?,
    val from_user_id: Int?,
    val from_name: String?,
    val is_mine: Boolean = false,
    val created_at: String?
)
