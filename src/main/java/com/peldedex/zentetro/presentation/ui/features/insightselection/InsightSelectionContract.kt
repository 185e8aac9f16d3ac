/*
 * Declares the insight selection screen's MVI types: two events set favourites for built-in
 * insight types or custom prompts, and the state holds both lists plus a subscription flag.
 */
package com.peldedex.zentetro.presentation.ui.features.insightselection

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import database.CustomPrompt

interface InsightSelectionContract {

    sealed interface Event : UiEvent {
        data class ToggleFavourite(val insightType: InsightType) : Event
        /**
         * Carries the target favourite value, whereas ToggleFavourite carries only the insight
         * type.
         */
        data class ToggleCustomFavourite(
            val promptId: Long,
            val favourite: Boolean,
        ) : Event
    }

    /**
     * All defaults give an empty, unsubscribed state.
     */
    data class State(
        val favouriteInsightTypes: List<InsightType> = emptyList(),
        val customPrompts: List<CustomPrompt> = emptyList(),
        val userIsSubscribed: Boolean = false,
    ) : UiState

    interface Effect : UiEffect
}
