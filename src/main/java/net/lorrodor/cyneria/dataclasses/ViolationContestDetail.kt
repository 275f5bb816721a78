package net.lorrodor.cyneria.dataclasses

// Bundles the contest record with its chat messages.
data class ViolationContestDetail(
    val contest: ViolationContest?,
    val can_contest: Boolean = false,
    val is_chat_open: Boolean = false,
    val messages: List<ViolationContestMessage>? = null
)
