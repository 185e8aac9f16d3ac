package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackReason
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.presentation.mvi.UiEvent

/**
 * Screen contract for the transcript feature: every user action the screen can raise is one of the
 * Event types below.
 */
interface TranscriptContract {

    /**
     * Sealed, so a when over Event must cover every case; adding an event forces each handler to
     * handle it.
     */
    sealed interface Event : UiEvent {
        data object RetryTranscriptFetch : Event

        data object ToggleNameEditing : Event


        data object DismissSpeakerEditDialog : Event

        /** Opens the multi-speaker edit dialog. */
        data object OnShowMultiSpeakerEditDialog : Event
        data object DismissMultiSpeakerEditDialog : Event

        /** Toggles audio play/pause. */
        data object TogglePlayPause : Event

        /**
         * Rating flow: OnRateClick opens the menu for a target, OnRate records the choice, then
         * reasons are toggled, commented on, and sent or skipped.
         */
        data class OnRateClick(val target: NoteFeedbackTarget) : Event
        data object DismissRateMenu : Event
        /**
         * Carries its own target rather than relying on the one passed to OnRateClick.
         */
        data class OnRate(val target: NoteFeedbackTarget, val rating: NoteRating) : Event
        data class OnToggleReason(val reason: NoteFeedbackReason) : Event
        data class OnReasonsCommentChange(val text: String) : Event
        data object OnSendReasons : Event
        data object OnSkipReasons : Event

        // Insight actions.
        data object OpenInsightsSheet : Event
        data object DismissInsightsSheet : Event

        /** Selects insight [type]; [fromFavourites] tells whether it was picked from the favourites. */
        data class OnInsightSelected(
            val type: com.peldedex.zentetro.domain.model.InsightType,
            val fromFavourites: Boolean,
        ) : Event
        /** Toggles [type] in the favourites set. */
        data class OnToggleFavouriteInsight(
            val type: com.peldedex.zentetro.domain.model.InsightType,
        ) : Event
    }

}
