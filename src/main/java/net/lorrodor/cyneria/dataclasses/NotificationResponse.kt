/*
 * Holds one notification with its ids, content, timestamp strings, and the nested user, property
 * and feature it refers to.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * The seen flag is the only var, so it can change on an existing instance while every other field
 * stays fixed.
 */
data class NotificationResponse(
    val id: Int,
    val feature_id: Int,
    val property_uuid: String,
    val user_id: Int,
    val notification_type_id: Int,
    val notification_status_id: Int,
    val content: String,
    var is_seen_flag: Int,
    val created_at: String,
    val updated_at: String,
    val user: User,
    val property: Property,
    val feature: Feature
)
