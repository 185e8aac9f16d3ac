package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.mvi.UiEvent

/**
 * Contract for Transcript screen following the MVI pattern.
 */
interface TranscriptContract {

    // ============================================================================
    // EVENTS (User Actions / Intents)
    // ============================================================================

    sealed interface Event : UiEvent {
        /**
         * Every event here is a data object except OnOrphanAccountSelected, so a `when` over Event
         * is exhaustive across the sealed set and each object has one shared instance.
         */
        data object RetryTranscriptFetch : Event
        data object ToggleNameEditing : Event
        data object DismissSpeakerEditDialog : Event
        data object OnShowMultiSpeakerEditDialog : Event
        data object DismissMultiSpeakerEditDialog : Event
        data object TogglePlayPause : Event
        data object EnjoymentDialogYes : Event
        data object EnjoymentDialogNo : Event
        data object ShowRatingDialog : Event
        data object DismissRatingDialog : Event
        data object GotProblemRateUsDialog : Event
        data object RateApp : Event
        data object InAppReviewShown : Event

        // Share-link events
        data object OnCreateShareLink : Event
        data object OnToggleShareLink : Event
        data object OnCopyShareLink : Event
        data object DismissShareLinkSheet : Event

        /**
         * Appears only with the share-link events, though the shown code never links the prompt to
         * them.
         */
        data object DismissUpgradePrompt : Event

        // ── Orphan-link flow events ────────────────────────────────────────
        data object OnOrphanLinkClick : Event
        data object DismissOrphanLinkSheet : Event
        /**
         * The account id travels in the event itself; the other orphan-link events are objects
         * with no payload.
         */
        data class OnOrphanAccountSelected(val accountId: String) : Event
        data object DismissOrphanLinkError : Event
    }

}
