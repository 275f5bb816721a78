package net.lorrodor.cyneria.dataclasses

// The subcategory may arrive either as a list of Subcategory objects or as a single map.
fun ConcernResponse.getSubcategoryName(): String {
    return when (subcategory) {
        is List<*> -> {
            // Only the first element is read; an empty or mistyped list gives N/A.
            val list = subcategory as? List<*>
            (list?.firstOrNull() as? Subcategory)?.subcategory ?: "N/A"
        }
        is Map<*, *> -> {
            // A missing or non-string "subcategory" value also gives N/A.
            val m = subcategory as? Map<*, *>
            (m?.get("subcategory") as? String) ?: "N/A"
        }
        else -> "N/A"
    }
}
