package com.peldedex.zentetro.presentation.ui.component.insightpicker

import com.peldedex.zentetro.domain.model.InsightType
import database.CustomPrompt

/**
 * Callbacks for the insight picker's chip taps, bundled into a single parameter.
 */
class InsightPickerActions(
    val onInsight: (InsightType, isRegenerate: Boolean) -> Unit,
    val onNewCustomInsight: () -> Unit,
    val onSavedPrompt: (CustomPrompt) -> Unit,
    val onEditPrompt: (CustomPrompt) -> Unit,
    val onToggleFavourite: (InsightType) -> Unit,
    val onTogglePromptFavourite: (CustomPrompt) -> Unit,
)
