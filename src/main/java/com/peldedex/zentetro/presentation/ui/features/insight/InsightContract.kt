/*
 * Declares the data types for an insight screen built on the MVI base types: launch arguments,
 * rendered state, effects and user events. Args and State share the recording id, insight type,
 * target language and custom prompt fields.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

interface InsightContract {
    /**
     * Only recordingId and insightType are required. Language and custom prompt fields default to
     * null.
     */
    data class Args(
        val recordingId: String,
        val insightType: InsightType,
        val targetLanguage: String? = null,
        val customPromptText: String? = null,
        val customPromptTitle: String? = null,
    )

    /**
     * Every field has a default, so State() gives a starting value: not loading, empty insight
     * text, SUMMARY type, no dialogs and no access or counter data.
     */
    data class State(
        val isLoading: Boolean = false,
        val currentInsight: String = "",
        val insightType: InsightType = InsightType.SUMMARY,
        val recordingName: String = "",
        val targetLanguage: String? = null,
        val recordingId: String = "",
        val isGeneratingInsight: Boolean = false,
        val showDeleteDialog: Boolean = false,
        val userIsSubscribed: Boolean = false,
        val showPremiumDialog: Boolean = false,
        val insightData: TranscriptData? = null,
        val featureAccessResult: FeatureAccessResult? = null,
        val aiPoweredRecordingsCounter: UsageCounterState? = null,
        val customPromptText: String? = null,
        val customPromptTitle: String? = null,
    ) : UiState

    /**
     * Each effect is navigation or a message. NavigateToPaywall carries an entry point string.
     */
    sealed interface Effect : UiEffect {
        data object NavigateBack : Effect

        data class ShowMessage(val message: String) : Effect

        data class NavigateToPaywall(val entryPoint: String) : Effect
    }

    sealed interface Event : UiEvent {
        data object ShowDeleteWarningDialog : Event

        data object OnDelete : Event

        data object OnCopy : Event

        data object OnGenerateInsight : Event

        /**
         * Share and PDF export carry their text in the event rather than reading it from State.
         */
        data class OnShareClick(val content: String) : Event

        data class OnExportToPdf(val content: String) : Event

        data object OnDismissDialogs : Event
        data object DismissUpgradePrompt : Event
    }
}
