/*
 * Holds one bulletin record as an immutable value, with equality, hashing and copy generated from
 * all fifteen constructor properties.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Timestamps stay unparsed strings; only attachment and the three approver ids may be null.
 */
data class Bulletin(
  val id: Int,
  val title: String,
  val description: String,
  val attachment: String?,
  val property_uuid: String,
  val user_id: Int,
  val is_approved: Int,
  val created_at: String,
  val updated_at: String,
  val notification_recipient_group_id: Int,
  val approver_id_1: Int?,
  val approver_id_2: Int?,
  val approver_id_3: Int?,
  val bulletin_category_id: Int,
  val event_at: String,
  ) {

}
