/*
 * Turns pinch and drag gestures into a scale and an x/y offset kept in three shared MutableState
 * values. The caller installs it as a pointer-input handler and reads those values to transform
 * its content.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SoaViewerPageZoomPanGesture(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Pan is added to the current offset before clamping. Zoom multiplies the current scale,
        // kept within 0.5 to 3. For example, scale 2.5 with zoom 1.5 gives 3.75, clamped to 3.
        detectTransformGestures { _, pan, zoom, _ ->
            val newX: Float = offsetX.value + pan.x
            // Each event's pan is the movement since the previous event, so adding it to the
            // stored offset gives the running position. For example, offsetX 480 plus a pan of 40
            // gives 520, which is stored as 500.
            val newY: Float = offsetY.value + pan.y
            scale.value = maxOf(
                0.5f,
                minOf(3.0f, scale.value * zoom)
            )
            // Offset limits are fixed pixel bounds and do not change with scale.
            offsetX.value = newX.coerceIn(-500f, 500f)
            offsetY.value = newY.coerceIn(-300f, 300f)
        }
    }
}
