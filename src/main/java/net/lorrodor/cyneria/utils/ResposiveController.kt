/*
 * Maps a window width class to a layout choice. Only Expanded counts as horizontal; Compact,
 * Medium and any other value give false.
 */
package net.lorrodor.cyneria.utils

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

object ResposiveController {
    fun isHorizontal(windowSize: WindowWidthSizeClass): Boolean =
        when(windowSize) {
            WindowWidthSizeClass.Compact,
            WindowWidthSizeClass.Medium -> false
            WindowWidthSizeClass.Expanded -> true
            else -> false
        }
}
