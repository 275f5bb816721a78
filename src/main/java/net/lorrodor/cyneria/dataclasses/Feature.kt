package net.lorrodor.cyneria.dataclasses

/**
 * Represents a feature.
 *
 * This data class defines the properties of a feature, along with any optional subfeatures,
 * which allow hierarchical relationships between features.
 *
 * ### Key Attributes:
 * - `id`: Identifier for the feature.
 * - `feature`: Name of the feature (required).
 * - `description`: Optional description of the feature.
 * - `price`: Price of the feature, defaulting to 0.0.
 * - `icon`: Optional icon.
 * - `is_active_flag`: Active flag, defaulting to 0.
 * - `subfeatures`: Optional list of subfeatures, allowing nested hierarchical structures.
 * - `alias`: Optional alias for the feature.
 * - `order`: Optional order.
 * - `created_at`, `updated_at`: Timestamps for creation and update.
 */
data class Feature(
    val id: Int,
    val feature: String,
    val description: String? = null,
    val price: Double = 0.0,
    val icon: String? = null,
    val is_active_flag: Int = 0,

    val is_collapsible_flag: Int = 0,


    val feature_id: Int?=null,
    val subfeatures: List<Feature>? = null,
    val alias: String? = null,
    val order: Int? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val is_main_menu_flag: Int = 0
)
