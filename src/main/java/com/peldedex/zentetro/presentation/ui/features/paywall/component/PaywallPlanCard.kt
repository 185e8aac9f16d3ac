/*
 * Renders one subscription plan as a rounded, selectable card. It shows a selection indicator, the
 * title, an optional struck-through earlier price with an optional subtitle, a right-hand price,
 * and an optional badge lifted over the top-right corner. The selected flag alone picks the tint
 * and border colours. The same onClick is attached to the whole card and passed to the indicator.
 * Two previews show a selected, discounted yearly plan and an unselected monthly plan.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
fun PaywallPlanCard(
    title: String,
    subtitle: String?,
    trailingTitle: String,
    selected: Boolean,
    discountBadge: String?,
    onClick: () -> Unit,
    fullYearlyPriceBeforeDiscount: String?
) {
    // A selected card gets the custom blue at 8% alpha over a solid blue border. An unselected
    // card uses the theme surface with a surfaceVariant border.
    val backgroundColor = if (selected) LocalCustomColors.current.blue.copy(alpha = 0.08f) else MaterialTheme.colorScheme.surface
    val borderColor = if (selected) LocalCustomColors.current.blue else MaterialTheme.colorScheme.surfaceVariant
    val badgeColor = LocalCustomColors.current.green
    // The outer Box exists so the badge can be layered over the Row. Because the clickable is on
    // the Box, taps on the badge also call onClick.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable { onClick() }
    ){
        // Clip and background come before border and padding, so the tint stays inside the 16dp
        // rounded shape and the padding only insets the content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(backgroundColor)
                .border(1.dp, borderColor, RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Receives the same onClick callback as the card itself.
            PlanSelectionIndicator(selected, onClick)

            Spacer(Modifier.width(12.dp))

            // weight(1f) gives this column all the width left after the indicator, the spacers and
            // the trailing price. Long titles therefore wrap instead of pushing the price off the
            // card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
                Column {
                    // Only null hides the earlier price here, whereas the subtitle below is also
                    // skipped when it is blank.
                    if(fullYearlyPriceBeforeDiscount != null) {
                        Text(
                            text = fullYearlyPriceBeforeDiscount,
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                            textDecoration = TextDecoration.LineThrough
                        )
                        Spacer(Modifier.width(4.dp))
                    }
                    // isNullOrBlank smart-casts subtitle to a non-null String inside the branch,
                    // so it can go straight to Text. A whitespace-only subtitle is dropped.
                    if (!subtitle.isNullOrBlank()) {
                        Text(
                            text = subtitle,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }}

            Spacer(Modifier.width(12.dp))

            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = trailingTitle,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        // The badge is declared after the Row, so it draws on top. TopEnd alignment with 12dp
        // horizontal padding keeps it in from the right edge. The -12dp y offset lifts it onto the
        // card's top border without changing the Box's measured size.
        if(discountBadge != null){
            Surface(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .align(Alignment.TopEnd)
                    .offset(y = -(12).dp),
                shape = RoundedCornerShape(32.dp),
                color = badgeColor
            ) {
                Text(
                    text = discountBadge,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onSecondary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

@Preview
@Composable
fun PaywallPlanCardPreview_Selected() {
    // remember keeps one lambda instance across recompositions of the preview.
    val onClick = remember {
        {}
    }
    // Fills every optional slot (badge, struck-through price and subtitle) so the full selected
    // layout is visible.
    PaywallPlanCard(
        title = "Premium Yearly",
        subtitle = "Billed yearly. Save 40%",
        trailingTitle = "$39.99/year",
        selected = true,
        discountBadge = "Best Value",
        onClick = onClick,
        fullYearlyPriceBeforeDiscount = "$65.99"
    )
}

@Preview
@Composable
fun PaywallPlanCardPreview_Default() {
    val onClick = remember {
        {}
    }
    // Passes null for both the badge and the earlier price, so only the title, subtitle and
    // trailing price appear.
    PaywallPlanCard(
        title = "Premium Monthly",
        subtitle = "Billed monthly",
        trailingTitle = "$5.99/month",
        selected = false,
        discountBadge = null,
        onClick = onClick,
        fullYearlyPriceBeforeDiscount = null
    )
}
