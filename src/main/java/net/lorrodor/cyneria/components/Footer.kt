/*
 * Draws a full-width dark strip with "Powered By" above the bundled logo, both centered
 * horizontally.
 */
package net.lorrodor.cyneria.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import net.lorrodor.cyneria.R

@Composable
fun Footer(modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so any padding or offset it carries sits outside the
    // dark background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF1A1A1A)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Powered By",
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
        // The 16dp bottom padding comes after size, so it shrinks the drawing area inside the 80dp
        // box to 80 by 64dp. Fit then scales the logo down to that area without cropping.
        Image(
            painter = painterResource(id = R.drawable.lorrodor),
            contentDescription = "Property Logo",
            modifier = Modifier
                .size(80.dp)
                .padding(bottom = 16.dp),
            contentScale = ContentScale.Fit
        )
    }
}
