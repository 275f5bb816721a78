/*
 * Renders one payment request as a card inside an enclosing Column. The card shows the batch
 * number and creation date, the particular name with a status badge colored by status, then unit,
 * amount and mode of payment, and the rejection reason when there is one. A button opens the proof
 * of payment in the media viewer. The stored proof value is first parsed as a JSON array of paths,
 * and is treated as a single path only if that parse throws. Every path passes through buildUrl
 * before navigation, and nothing is remembered between compositions, so every value is derived
 * again from paymentRequest.
 */
package net.lorrodor.cyneria.pages

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.MediaViewerDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.PaymentRequest
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.utils.DateTimeUtils
import org.json.JSONArray

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content, and nav
 * is used only by the proof-of-payment button.
 */
@Composable
fun ColumnScope.paymentRequestColumnBox(
    theme: PropertyColors,
    paymentRequest: PaymentRequest,
    nav: DestinationsNavigator
) {

    fun buildUrl(path: String): String {
        return if (path.startsWith("http://") || path.startsWith("https://")) {
            path
        } else {
            RetrofitInstance.BASE_DOMAIN + "/storage/" + path.trimStart('/')
        }
    }

    // The status is lowercased before matching, so "Approved" and "APPROVED" both get
    // theme.primary, while any other value, including an empty one, falls back to gray.
    val statusColor = when (paymentRequest.status.lowercase()) {
        "pending" -> theme.secondary
        "declined" -> Color(0xFFE53935)
        "approved" -> theme.primary
        else -> Color.Gray
    }


    // Copied into a local val so that, once the isNullOrEmpty check passes, Kotlin can smart-cast
    // it to a non-null String for the Text below.
    val reason = paymentRequest.reason_for_rejection

    // bill.particular is read without a fixed type, and a name is found only when it is a Map
    // holding a String under "particular"; any other shape gives null, which the elvis turns into
    // "Bill".
    var particularName = (paymentRequest.bill.particular as? Map<*, *>)?.get("particular") as? String
    // Only a lowercase first letter is titlecased, so "rent" shows as "Rent"; an empty name stays
    // empty rather than becoming "Bill", since the elvis only replaces null.
    particularName = particularName?.replaceFirstChar {
        if (it.isLowerCase()) it.titlecase() else it.toString()
    } ?: "Bill"

    // The background is applied before the padding, so the gradient from theme.background to white
    // fills the padded area too.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(theme.background, Color.White)
                ),

                )
            .padding(16.dp)
    ) {
        Column {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // LEFT SIDE: batch number
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Label and value sit side by side with no space added between them.
                    Text(
                        "Batch No.:",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                    Text(
                        paymentRequest.batch_no,
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }

                // RIGHT SIDE: creation date
                Text(
                    DateTimeUtils.formatReadableDateTime(paymentRequest.created_at ?: "N/A"),
                    fontSize = 14.sp,
                    color = Color.Black,
                )

            }

            // Particular + status badge
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text(
                        "Particular",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                    Text(
                        particularName,
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }
                // Unlike the color lookup, only the first character is changed here and the rest
                // keeps its case: "pending" shows as "Pending" and "PENDING" stays "PENDING".
                Text(
                    paymentRequest.status.replaceFirstChar { it.uppercase() },
                    modifier = Modifier
                        .background(statusColor, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text(
                        "Unit",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                    Text(
                        paymentRequest.bill.unit.unit,
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }
                // Amount is placed in its own column so SpaceBetween spreads the unit, amount and
                // payment mode across the full width.
                Column() {
                    Text(
                        "Amount: ",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                    // The amount is shown through string interpolation, with a trailing space
                    // after it.
                    Text(
                        "${paymentRequest.amount} ",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }
                // End alignment pins both the label and the value of this last column to the
                // card's right edge.
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Mode of Payment ",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                    Text(
                        "${paymentRequest.mode_of_payment} ",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }

            }

            // Display Reason of Rejection
            if (!reason.isNullOrEmpty()) {
                // Shown only when the reason is neither null nor empty, so approved and pending
                // requests normally take no space here.
                Column {
                    Text(
                        text = "Reason of Declining:",
                        fontSize = 14.sp,
                        color = Color.Black
                    )
                    Text(
                        text = reason,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = Color.Black
                    )
                }
            }


            Spacer(modifier = Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
            }

            Spacer(modifier = Modifier.height(6.dp))

            // Display Proof of Payment
            if (!paymentRequest.proof_of_payment.isNullOrEmpty()) {


                // The button appears only for a non-empty proof value, and its parsing and URL
                // building run on each click, not during composition.
                Button(
                    onClick = {
                        val cleanJson = paymentRequest.proof_of_payment
                            .replace("\\/", "/")
                            .trim()

                        try {
                            // Before parsing, escaped slashes are unescaped, so
                            // ["receipts\/a.jpg"] reads as ["receipts/a.jpg"]; a bare path such as
                            // receipts/a.jpg does not start with '[', so this constructor throws
                            // and control moves on to the single-path branch.
                            val array = JSONArray(cleanJson)
                            val list = mutableListOf<String>()
                            for (i in 0 until array.length()) {
                                // Each entry is trimmed and blank entries are dropped, so
                                // ["a.jpg", " "] yields only one URL.
                                val path = array.optString(i).trim()
                                if (path.isNotEmpty()) {
                                    list.add(buildUrl(path))
                                }
                            }
                            if (list.isNotEmpty()) {
                                // The viewer receives the absolute URLs re-encoded as a JSON array
                                // string, whereas the single-path branch below passes one plain
                                // URL string in the same argument.
                                nav.navigate(
                                    MediaViewerDestination(
                                        "Proof of Payment",
                                        JSONArray(list).toString()
                                    )
                                )
                            }
                            // Leaving here skips the single-path branch below. An array with no
                            // non-empty entry, as with "[]", has nothing to show.
                            return@Button
                        } catch (e: Exception) {
                            // Not a JSON array: treat the value as a single path below
                        }

                        val url = buildUrl(cleanJson)
                        Log.d("MEDIA URLS", url)
                        nav.navigate(
                            MediaViewerDestination(
                                "Proof of Payment",
                                url
                            )
                        )

                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    Text("Proof of Payment")
                }

            }
        }
    }
}
