package com.peldedex.zentetro.presentation.ui.features.paywall.component

import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable

/**
 * Selection mark at the edge of a plan card; clicking it selects the plan like the card itself.
 */
@Composable
internal fun PlanSelectionIndicator(isSelected: Boolean, onClick: () -> Unit) {
    RadioButton(selected = isSelected, onClick = onClick)
}
