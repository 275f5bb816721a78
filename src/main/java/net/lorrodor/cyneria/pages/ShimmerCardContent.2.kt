package net.lorrodor.cyneria.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder

/**
 * Conteúdo "shimmer" que imita o layout do card (linhas finas) com efeito de loading.
 * Usar dentro de Card { ShimmerCardContent(shimmerHighlight) }.
 */
@Composable
fun ColumnScope.ShimmerCardContent(shimmerHighlight: PlaceholderHighlight) {
    // container interno com espaçamento simples
    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Linha 1: label + value (duas colunas)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // This column is measured first against the full row width. Its widest box sets the
            // column's width, and SpaceBetween then pushes the right column to the far edge.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                // Heights of 16dp and 22dp stand in for label and value text. With spacedBy(6dp),
                // each pair is 44dp tall.
                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .fillMaxWidth(0.25f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    modifier = Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.55f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
            // The Row measures this column after the left one, so its fractions apply only to the
            // width left over. With a 300dp row, the left column takes 165dp (0.55), and these
            // boxes get 0.25 and 0.45 of the remaining 135dp, about 34dp and 61dp.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
                // End alignment keeps this shorter bar flush right, above the value bar.
                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .fillMaxWidth(0.25f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    modifier = Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.45f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
        }

        // Bloco label + value
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Box(
                modifier = Modifier
                    .height(16.dp)
                    .fillMaxWidth(0.25f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
            Box(
                modifier = Modifier
                    .height(22.dp)
                    .fillMaxWidth(0.55f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )
        }

        // label avulso
        Box(modifier = Modifier
            .height(16.dp)
            .fillMaxWidth(0.25f)
            .placeholder(visible = true, highlight = shimmerHighlight))

        // Linha 2: duas colunas (label + value)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Box(
                    modifier = Modifier
                        .height(14.dp)
                        .fillMaxWidth(0.35f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    modifier = Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.6f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
            // The same leftover rule applies here. The left column takes 0.6 of the row, so these
            // boxes end up at about 0.14 and 0.24 of the row width.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
                Box(
                    modifier = Modifier
                        .height(14.dp)
                        .fillMaxWidth(0.35f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                Box(
                    modifier = Modifier
                        .height(22.dp)
                        .fillMaxWidth(0.6f)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
        }

        // label + value longo
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start) {
            Box(
                modifier = Modifier
                    .height(16.dp)
                    .fillMaxWidth(0.25f)
                    .placeholder(visible = true, highlight = shimmerHighlight)
            )

            // Outside a Row, this fraction is taken from the card width inside the 16dp padding,
            // so 0.9 gives the widest bar in the card.
            Box(
                modifier = Modifier
                    .height(22.dp)
                    .fillMaxWidth(0.9f)
                    .placeholder(visible = true, highlight = shimmerHighlight))
        }
    }
}
