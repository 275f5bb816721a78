/*
 * Maps the subdomain stored by SubdomainPrefs to one of three fixed palettes, falling back to the
 * default palette. Preferences are read on every getTheme call, so a later saveSubdomain takes
 * effect on the next call.
 */
package net.lorrodor.cyneria.ui.theme

import android.content.Context
import androidx.compose.ui.graphics.Color
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs

object SubdomainColors {

    private val CyneriaTheme = PropertyColors(
        background = Color(0xFFFEFFEF),
        primary = Color(0xFF9AAF3F),
        secondary = Color(0xFFD89B2C),
        accent = Color(0xFFD0C03D),
        text = Color.White,
        unselected = Color(0xFFE3F599)      // for unselected buttons
    )

    private val SmartHausTheme = PropertyColors(
        background = Color(0xFFFF9800),
        primary = Color(0xFFFFB74D),
        secondary = Color(0xFFFFE0B2),
        accent = Color(0xFF03A9F4),
        text = Color.Black,
        unselected = Color(0xFFE3EFB0)
    )

    private val DefaultTheme = PropertyColors(
        background = Color(0xFFFDF8FF),     // Light Lilac
        primary = Color(0xFFD1A9E0),
        secondary = Color(0xFFF3E5F5),
        accent = Color(0xFFFFD54F),
        text = Color.White,
        unselected = Color(0xFFF3D7FF)
    )

    /**
     * The "default" key matches only a stored "default"; every other miss reaches DefaultTheme
     * through the fallback.
     */
    private val colorMap: Map<String, PropertyColors> = mapOf(
        "cyneria" to CyneriaTheme,
        "smarthaus" to SmartHausTheme,
        "default" to DefaultTheme
    )

    fun getTheme(context: Context): PropertyColors {
        // Lowercased so stored values such as "CYNERIA" still match the map keys.
        val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
        // A null or unknown subdomain finds no entry and gets DefaultTheme; for example
        // "SmartHaus" becomes "smarthaus" and selects SmartHausTheme.
        return colorMap[subdomain] ?: DefaultTheme
    }
}
