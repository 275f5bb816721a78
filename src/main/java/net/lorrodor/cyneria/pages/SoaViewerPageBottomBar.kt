/*
 * Draws the SoaViewerPage's action bar, with a proof button and a Verify button side by side. The
 * caller builds an instance with the theme, an upload launcher, the navigator, the property id and
 * two shared state holders, then calls it like a composable. The proof button is chosen on every
 * recomposition from uploadedProof. Once that holder carries a proof with a non-zero id, Upload
 * turns into Download with no further wiring.
 */
package net.lorrodor.cyneria.pages

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.QRDetailPageDestination
import net.lorrodor.cyneria.dataclasses.ProofOfPayment
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Bottom action bar: one proof button plus Verify. Clicks write to the shared MutableState values,
 * and reading them here recomposes the bar when they change.
 */
internal class SoaViewerPageBottomBar(
    private val theme: PropertyColors,
    private val uploadLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val nav: DestinationsNavigator,
    private val propertyUuid: String,
    private val uploadedProof: MutableState<ProofOfPayment?>,
    private val showProofOverlay: MutableState<Boolean>
) {
    /**
     * As an operator invoke, the bar is drawn with a second pair of parentheses,
     * SoaViewerPageBottomBar(...)(), from inside a composable. The instance holds no state of its
     * own beyond the holders passed in.
     */
    @Composable
    operator fun invoke() {
        // A 60dp white strip with 8dp padding on every side. The row inside takes 90% of the
        // remaining width and is centred in it.
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(60.dp)
                .background(Color.White)
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            // Both buttons have weight 1, so they split the row equally after the 10dp gap. For a
            // 300dp-wide box, the row is 270dp and each button is 130dp.
            Row(
                modifier = Modifier.fillMaxWidth(0.9f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A stored proof opens the overlay; otherwise the button picks a file to upload
                if (uploadedProof.value != null && uploadedProof.value!!.id != 0) {
                    // A proof with id 0 counts as no proof, like null, so it still shows Upload.
                    Button(
                        onClick = {
                            showProofOverlay.value = true
                        },
                        modifier = Modifier.weight(1.0f)
                            .height(56.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.secondary,
                            contentColor = Color.White
                        )
                    ) {
                        // The click only raises showProofOverlay. What the overlay then offers is
                        // up to the composable that reads that flag.
                        Text(
                            "Download",
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                } else {
                    Button(
                        onClick = {
                            uploadLauncher.launch("*/*")
                        },
                        modifier = Modifier.weight(1.0f)
                            .height(56.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.secondary,
                            contentColor = Color.White
                        )
                    ) {
                        // maxLines = 1 keeps each label on a single line when the half-width
                        // buttons get narrow.
                        Text(
                            "Upload",
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }
                // Verify shows in both states and passes propertyUuid to the QR detail page.
                Button(
                    onClick = {
                        nav.navigate(
                            QRDetailPageDestination(
                                propertyUuid
                            )
                        )
                    },
                    modifier = Modifier.weight(1.0f).height(56.dp),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    // Verify uses the primary colour and the proof button the secondary one, so
                    // the two actions stay distinct in both states.
                    Text(
                        "Verify",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
