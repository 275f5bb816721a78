/*
 * Six-colour palette; SubdomainColors defines three instances and getTheme returns one of them.
 */
package net.lorrodor.cyneria.ui.theme

import androidx.compose.ui.graphics.Color

data class PropertyColors(
    val background: Color,
    val primary: Color,
    val secondary: Color,
    val accent: Color,
    val text: Color,
    val unselected: Color
)
