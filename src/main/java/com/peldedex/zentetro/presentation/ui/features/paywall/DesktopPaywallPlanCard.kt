/*
 * Builds the desktop paywall's plan rows and the line of text under its call to action.
 * desktopPlanCards turns products into PlanDisplayInfo values and marks the one whose id equals
 * selectedProductId. DesktopPaywallPlanCard draws one such value. Selection comes in only through
 * isSelected and goes out only through onClick, so the caller must update selectedProductId and
 * rebuild the cards to move the highlight. desktopAssuranceLine picks its text from the selected
 * product, the trial flag and the browser-wait flag. Every user-facing string is passed in as text
 * or as a formatting lambda.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.data.local.repository.BillingPeriodUnit
import com.peldedex.zentetro.presentation.ui.features.paywall.component.PlanSelectionIndicator
import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import com.peldedex.zentetro.presentation.ui.theme.redOrange

// Maps yearly and monthly products to plan cards; other periods are skipped.
internal fun desktopPlanCards(
    products: List<ProductDetails>,
    selectedProductId: String?,
    yearly: String,
    monthly: String,
    trialTitle: (String) -> String,
    thenPerMonth: (String) -> String,
    perMonth: (String) -> String,
    saveBadge: (String) -> String
): List<PaywallContract.PlanDisplayInfo> = products.mapNotNull { product ->
    val trial = product.introductoryTrialPeriodDuration
    // Cards keep the order of the input list. A null selectedProductId selects no card. The yearly
    // subtitle formats pricePerMonth, while the monthly one formats the full price.
    when (product.periodUnit) {
        // Yearly shows the per-month equivalent and an optional savings badge.
        BillingPeriodUnit.YEAR -> PaywallContract.PlanDisplayInfo(
            id = product.id,
            title = yearly,
            subtitle = perMonth(product.pricePerMonth),
            trailingTitle = "",
            mainPlanPrice = product.price,
            discountBadge = product.discountRelativeToWeeklyPrice?.let(saveBadge),
            isSelected = product.id == selectedProductId
        )
        // Monthly uses the trial title when a trial exists, otherwise the plain monthly title.
        BillingPeriodUnit.MONTH -> PaywallContract.PlanDisplayInfo(
            id = product.id,
            title = trial?.let(trialTitle) ?: monthly,
            subtitle = if (trial != null) thenPerMonth(product.price) else perMonth(product.price),
            trailingTitle = "",
            mainPlanPrice = product.price,
            isSelected = product.id == selectedProductId
        )
        else -> null
    }
}

// One-line assurance text shown below the CTA.
internal fun desktopAssuranceLine(
    selected: ProductDetails?,
    trialSelected: Boolean,
    default: String,
    noChargeToday: String,
    billedYearly: (String) -> String,
    // When true, finishInBrowser is shown instead of the plan-based text.
    waitingForBrowser: Boolean = false,
    finishInBrowser: String = default
): String {
    // The branch order sets priority: browser wait, then no selection, then trial, then yearly
    // billing. For example, a yearly product that has a trial, with trialSelected true, shows
    // noChargeToday and not billedYearly.
    return when {
        waitingForBrowser -> finishInBrowser
        selected == null -> default
        // Both conditions must hold. If trialSelected is true but the product has no trial
        // duration, it falls through to the period check.
        trialSelected && selected.introductoryTrialPeriodDuration != null -> noChargeToday
        // Monthly products, and every other unit, reach the final default branch.
        selected.periodUnit == BillingPeriodUnit.YEAR -> billedYearly(selected.price)
        else -> default
    }
}

// Full-width selectable plan row: rounded 16dp card, blue tint and border when selected.
@Composable
internal fun DesktopPaywallPlanCard(
    planInfo: PaywallContract.PlanDisplayInfo,
    onClick: () -> Unit
) {
    val blue = LocalCustomColors.current.blue
    val shape = RoundedCornerShape(16.dp)
    // Selected rows get an 8% alpha wash of the theme's custom blue. Unselected rows use the plain
    // surface color.
    val container = if (planInfo.isSelected) {
        blue.copy(alpha = 0.08f)
    } else {
        MaterialTheme.colorScheme.surface
    }
    // The border color changes along with the fill, so selection shows even when the tint is
    // faint.
    val borderColor = if (planInfo.isSelected) blue else MaterialTheme.colorScheme.surfaceVariant
    // The modifier order matters. clip comes before background and clickable so the fill and
    // ripple follow the 16dp corners. padding comes last so it sits inside the border and the
    // click area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(container)
            .border(1.dp, borderColor, shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Title + subtitle column.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(planInfo.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // A null, empty or whitespace-only subtitle draws nothing, leaving only the title in
            // the column.
            planInfo.subtitle?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // Optional discount badge next to the text column.
        planInfo.discountBadge?.let {
            // This spacer sits inside the let, so the 12dp gap appears only when a badge exists.
            Spacer(modifier = Modifier.width(12.dp))
            Surface(
                color = redOrange,
                shape = RoundedCornerShape(6.dp)
            ) {
                // The badge text is uppercased here, so callers pass it in normal case.
                Text(
                    it.uppercase(),
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // The indicator gets the same onClick as the row, so tapping either one triggers the same
        // selection callback.
        Spacer(modifier = Modifier.width(12.dp))
        // Trailing selection indicator.
        PlanSelectionIndicator(isSelected = planInfo.isSelected, onClick = onClick)
    }
}
