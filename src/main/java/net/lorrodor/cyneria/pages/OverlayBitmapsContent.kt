/*
 * Shows a vertically scrollable column of bitmaps taken from shared mutable state, each drawn at
 * full width in its own proportions, followed by a Close button. The caller owns both the bitmap
 * list and the visibility flag, and this class only reads the list and writes false to the flag.
 * Because the list is read during composition, replacing it makes the column redraw.
 */
package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Button text shared by the bitmap overlay, kept as its own composable so the Button slot stays
 * short.
 */
@Composable
private fun BitmapsOverlayButtonLabel() {
    Text("Close")
}

/**
 * The bitmap list and the show flag are held by reference, so the caller sees the flag change made
 * by the Close button.
 */
internal class OverlayBitmapsContent(
    private val colors: PropertyColors,
    private val overlayBitmaps: MutableState<List<Bitmap>>,
    private val showOverlay: MutableState<Boolean>
) {
    /**
     * Declared as an operator extension on ColumnScope, so callers invoke the instance as a
     * function from inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {

        Column(
            modifier = Modifier
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty list draws no images and leaves only the bottom spacer and the button.
            overlayBitmaps.value.forEachIndexed { index, bitmap ->
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Pet Guidelines",
                    modifier = Modifier
                        .fillMaxWidth() // Fill the width
                        .aspectRatio(bitmap.width.toFloat() / bitmap.height, false), // Adjust aspect ratio
                    contentScale = ContentScale.Fit // Ensures the entire bitmap is visible
                )
                // Spacers go only between images: with three images lastIndex is 2, so gaps follow
                // indices 0 and 1 but not the last one.
                if (index < overlayBitmaps.value.lastIndex) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
            // Adds a fixed gap between the last image and the button, whatever the number of
            // images.
            Spacer(modifier = Modifier.height(16.dp))
            // Closing only clears the flag and leaves the bitmap list unchanged in state.
            Button(
                onClick = { showOverlay.value = false },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = Color.White
                )
            ) { BitmapsOverlayButtonLabel() }
        }
    }
}
