package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.mvi.UiEvent

/**
 * Groups the user actions of the transcript screen; each one is sent to the screen's MVI handling
 * as a UiEvent.
 */
interface TranscriptContract {

    /**
     * Sealed, so a when over Event must list every case; adding an action here forces each handler
     * to cover it.
     */
    sealed interface Event : UiEvent {
        data object RetryTranscriptFetch : Event
        data object ToggleNameEditing : Event
        data object DismissSpeakerEditDialog : Event
        data object OnShowMultiSpeakerEditDialog : Event
        data object DismissMultiSpeakerEditDialog : Event
        data object TogglePlayPause : Event

        /**
         * Carries the favourite value to apply.
         */
        data class OnToggleFavouritePrompt(val promptId: Long, val favourite: Boolean) : Event
        data object OnAskAnything : Event
        data object OnShowRenameDialog : Event
        data object DismissRenameDialog : Event
        data object OnShowTextSize : Event
        data object DismissTextSize : Event
        data object DismissShareToTeam : Event
        data object OnEditTranscript : Event
        data object OnOpenWriteNote : Event
        data class OnLineClick(val index: Int) : Event
        /**
         * Index points at the edited transcript segment.
         */
        data class OnSaveSegmentText(val index: Int, val text: String) : Event
        data object DismissSegmentEdit : Event
        data object OnCopyText : Event
        data object OnRetranscribe : Event
        data object DismissRetryLimit : Event
    }
}
