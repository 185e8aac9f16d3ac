package com.peldedex.zentetro.presentation.ui.component.insightpicker

import com.peldedex.zentetro.domain.model.InsightType
import database.CustomPrompt

/**
 * View-state for the insight picker, bundled into a single parameter.
 */
data class InsightPickerState(
    val favourites: List<InsightType>,
    val customPrompts: List<CustomPrompt>,
    val readyInsightTypes: Set<InsightType> = emptySet(),
    val isPro: Boolean,
)
