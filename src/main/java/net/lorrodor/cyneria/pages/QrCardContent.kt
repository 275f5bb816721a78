/*
 * Draws a heading plus a white card holding a one-at-a-time QR carousel, with all state owned by
 * the caller and passed in as MutableState. The arrow buttons step currentQrIndex, and because
 * that value is read during composition, the card recomposes and Crossfade fades to the bitmap at
 * the new index. qrBitmaps supplies the images, while propertyQrs only sets the right-hand stop,
 * so the two lists are read side by side. As an extension on ColumnScope, it can only be called
 * inside a Column's content.
 */
package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.cyneria.dataclasses.QRCode
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Of the three state holders, only currentQrIndex is written here, by the arrow buttons; the two
 * lists are only read, to pick the image and the right-hand limit.
 */
@Composable
fun ColumnScope.QrCardContent(
    qrBitmaps : MutableState<List<Bitmap>>,
    currentQrIndex : MutableState<Int>,
    propertyQrs : MutableState<List<QRCode>>,
    theme: PropertyColors
) {

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement =
            Arrangement.Center,
        modifier = Modifier.fillMaxWidth()
    ){



        Text(
            text = "Scan QR Code",
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 30.dp)
        )
    }

    // Only the top two corners are rounded, by 50 dp, so the bottom edge stays square;
    // wrapContentSize lets the card size to its content.
    Card(
        modifier = Modifier
            .padding(top = 20.dp)
            .wrapContentSize(),
        shape = RoundedCornerShape(50.dp, 50.dp, 0.dp, 0.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        )) {

        Box(
            modifier = Modifier
                .wrapContentSize()
        ) {


            Column(
                modifier = Modifier.fillMaxSize(),
            ) {

                // Square area 80% of the available width; the arrow buttons align to its start and
                // end edges, so they sit over the centred image.
                Box(
                    Modifier
                        .fillMaxWidth(0.8f)
                        .aspectRatio(1f),
                    contentAlignment = Alignment.Center
                ){

                    // Steps back one and stops at 0: from index 2 a press gives 1, then 0, and
                    // further presses leave it at 0. The border's enabled flag only changes how
                    // the border looks; the check in onClick is what keeps the index from going
                    // below 0.
                    OutlinedIconButton(
                        onClick = {
                            if(currentQrIndex.value != 0){
                                currentQrIndex.value = currentQrIndex.value - 1
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 10.dp),
                        colors = IconButtonDefaults.outlinedIconButtonColors(
                            containerColor = Color.Transparent,
                            contentColor = Color.Black
                        ),
                        border = ButtonDefaults.outlinedButtonBorder(
                            enabled = if (currentQrIndex.value == 0) false else true
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowLeft,
                            contentDescription = null
                        )
                    }

                    // Keyed on the index, so each change fades out the old content and fades in
                    // the new over 250 ms; during the fade the lambda runs for both the old and
                    // the new index.
                    Crossfade(
                        targetState = currentQrIndex.value,
                        animationSpec = tween(250),
                        label = ""
                    ) {index ->

                        // Bitmaps that failed to load are skipped, so the index may be out of range
                        qrBitmaps.value.getOrNull(index)?.let {
                            OutlinedCard {
                                QRCodeImage(it)
                            }
                        }
                    }

                    // Steps forward one and stops at the last index of propertyQrs: with 3
                    // entries, 0 goes to 1, then 2, and presses at 2 change nothing. As with the
                    // left button, the border's flag is only visual and the onClick check does the
                    // limiting.
                    OutlinedIconButton(
                        onClick = {
                            if(currentQrIndex.value != propertyQrs.value.size-1){
                                currentQrIndex.value = currentQrIndex.value + 1
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 10.dp),
                        colors = IconButtonDefaults.outlinedIconButtonColors(
                            containerColor = Color.Transparent,
                            contentColor = Color.Black
                        ),
                        border = ButtonDefaults.outlinedButtonBorder(
                            enabled = if (currentQrIndex.value == propertyQrs.value.size-1) false else true
                        )

                    ) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowRight,
                            contentDescription = null
                        )
                    }
                }

                // Empty column filling the rest of the card with the theme's unselected colour at
                // 85% opacity, forming a tinted panel under the carousel.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = theme.unselected.copy(alpha = 0.85f)
                        ),
                ) {
                }


            }

        }
    }

}
