/*
 * Renders a tappable, full-width card that advertises a subscription, plus a design-time preview
 * wrapped in MaterialTheme. The card's background is a horizontal gradient built from the shared
 * parrotAIColorStops list: each stop keeps its position, but its color is made half transparent.
 * Inside, a row pairs a weighted column with a white pill. The column holds the title and
 * subtitle, each clipped to one line with an ellipsis, and the pill holds the call-to-action text.
 * Taps anywhere on the card go to onClick.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.theme.parrotAIColorStops
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.subscription_card_cta
import zentetro.composeapp.generated.resources.subscription_card_subtitle
import zentetro.composeapp.generated.resources.subscription_card_title
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Design-time preview only; it passes a no-op click handler.
 */
@Preview
@Composable
fun PremiumSubscriptionCardPreview() {
    MaterialTheme {
        PremiumSubscriptionCard(onClick = {})
    }
}

@Composable
fun PremiumSubscriptionCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Deriva a paleta da fonte única (parrotAIColorStops) com alfa de 50%.
    val gradientColors = parrotAIColorStops
        .map { stop -> stop.first to stop.second.copy(alpha = 0.5f) }
        .toTypedArray()

    // Because clickable comes after the caller's modifier, any padding the caller adds lies
    // outside the tappable area.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
    ) {
        // The background is drawn before the padding, so the gradient also covers the 16 by 12 dp
        // inset around the content.
        Box(
            modifier = Modifier
                .background(Brush.horizontalGradient(colorStops = gradientColors))
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .fillMaxWidth()
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // weight(1f) gives the text column all the width left after the spacer and pill,
                // so long strings get an ellipsis instead of pushing the pill off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(Res.string.subscription_card_title),
                        style = MaterialTheme.typography.labelLarge,
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = stringResource(Res.string.subscription_card_subtitle),
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                // Clip comes before background so the white fill takes the pill shape;
                // RoundedCornerShape(50) means a 50 percent corner radius, which gives fully
                // rounded ends.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color.White)
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = stringResource(Res.string.subscription_card_cta),
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.Black
                    )
                }
            }
        }
    }
}
