/*
 * Renders an applicant card whose text fields read from and write to two caller-owned
 * MutableState<String> values, so the caller sees every edit. A tinted header strip sits above a
 * padded column holding the name and mobile-number fields. Colours come from the PropertyColors
 * primary.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Card title in the theme primary colour, padded 12dp inside the tinted strip.
 */
@Composable
private fun CardHeader(theme: PropertyColors) {
    Text(
        text = "Applicant",
        color = theme.primary,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(12.dp)
    )
}

/**
 * Supplied through the text field's label slot rather than as a plain string, so it keeps the
 * theme colour and labelMedium style.
 */
@Composable
private fun ApplicantNameLabel(theme: PropertyColors) {
    Text(text = "Applicant Name", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

@Composable
private fun ApplicantNumberLabel(theme: PropertyColors) {
    Text(text = "Mobile Number", color = theme.primary, style = MaterialTheme.typography.labelMedium)
}

/**
 * Declared as a ColumnScope extension, so it can only be called from inside a Column content
 * block. The caller owns both states and must hoist them to keep the entered text across
 * recompositions.
 */
@Composable
internal fun ColumnScope.ApplicantCardContent(
    theme: PropertyColors,
    applicantName: MutableState<String>,
    applicantNumber: MutableState<String>
) {

    Card(colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // Header section with tinted background
        Card(modifier = Modifier.fillMaxWidth(),
            shape = RectangleShape,
            colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.10f))) {
            // The full-width, square-cornered inner Card puts primary at 10% alpha over the white
            // outer card, giving a faint tinted band across the top.
            CardHeader(theme)
        }
        // Separates the header band from the fields by 16dp.
        Spacer(modifier = Modifier.height(16.dp))

        Column(modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // Every edit is stored exactly as typed, with no trimming or validation, so an empty
            // string is a possible value.
            OutlinedTextField(
                value = applicantName.value,
                onValueChange = { applicantName.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { ApplicantNameLabel(theme) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary),
            )
            // KeyboardType.Phone only selects the soft keyboard layout and does not filter
            // characters, so pasted text can still contain letters.
            OutlinedTextField(
                value = applicantNumber.value,
                onValueChange = { applicantNumber.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { ApplicantNumberLabel(theme) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )
        }
    }
}
