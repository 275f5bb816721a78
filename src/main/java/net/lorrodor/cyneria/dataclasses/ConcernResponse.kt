/*
 * Models a full concern record, with optional owner, unit and subcategory and a required category
 * nested inside. An extension function reads a display name from the loosely typed subcategory
 * field and falls back to "N/A".
 */
package net.lorrodor.cyneria.dataclasses

/**
 * Fields with a default of null can be left out when constructing. Every field without a default
 * must be given, including category, remarks and acknowledge_flag. Timestamps are held as plain
 * strings, and flags such as is_warranty are Ints.
 */
data class ConcernResponse (
     val id : Int,
     val tenant_uuid : String? = null,
     val unit_uuid : String,
     val owner_uuid : String?,
     val category_id : Int,
     val user_id : Int,
     val assessed_by_id : Int,
     val approved_by_id : Int,
     val assigned_to_id : Int,
     val concern : String,
     val initial_assessment : String? = null,
     val action_taken : String? = null,
     val concern_department : String? = null,
     val urgency : String? = null,
     val is_urgent : Int? = null,
     val rating : Int,
     val status : String,
     val feedback : String? = null,
     val payment_option :  String? = null,
     val scope_of_work :  String? = null,
     val assessed_at :  String? = null,
     val started_at : String? = null,
     val ended_at :  String? = null,
     val is_warranty : Int,
     val tenant_approved_at :  String? = null,
     val manager_approved_at :  String? = null,
     val owner_approved_at :  String? = null,
     val payee_id :  String? = null,
     val created_at :  String,
     val updated_at :  String,
     val property_uuid :  String,
     val reference_no :  String,
     val image :  String? = null,
     val subject :  String? = null,
     val deleted_at :  String? = null,
     val availability_time : String? = null,
     val availability_date :  String? = null,
     val action_taken_image :  String? = null,
     val mobile_number :  String? = null,
     val email :  String? = null,
     val subcategory_id :  Int,
     val proof_of_payment :  String? = null,
     val work_description :  String? = null,
     val proof_of_work :  String? = null,
     val proof_of_assessment :  String? = null,
     val proof_of_work_at :  String? = null,
     val post_bill_to :  String? = null,
     val is_deduct_to_remittance_flag : Int,
     val remarks : String,
     val acknowledge_flag : String,
    val owner: Owner? = null,
    val unit: Unit? = null,
    val subcategory: Any? = null,
    val category: ConcernCategory
)

// The subcategory may arrive either as a list of Subcategory objects or as a single map.
fun ConcernResponse.getSubcategoryName(): String {
    // Both the when branches and the property reads rely on smart casts of subcategory. For a
    // list, only the first element counts, and it must be a Subcategory. An empty list, a
    // non-Subcategory element, a map without a String "subcategory" entry, null, or any other type
    // all give "N/A". For example, an empty list returns "N/A".
    return when (subcategory) {
        is List<*> -> {
            (subcategory.firstOrNull() as? Subcategory)?.subcategory ?: "N/A"
        }
        is Map<*, *> -> {
            (subcategory.get("subcategory") as? String) ?: "N/A"
        }
        else -> "N/A"
    }
}
