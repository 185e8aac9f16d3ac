package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.mvi.UiEvent

/**
 * Groups the screen's user intents; the screen's handler reacts to each Event type, so adding a
 * case here means handling it there too.
 */
interface TranscriptContract {

    sealed interface Event : UiEvent {
        // Speaker name editing events
        data object ToggleNameEditing : Event
        /**
         * Carries both names because the edit is keyed by the old speaker name, which identifies
         * which entries to rename.
         */
        data class OnUpdateSpeakerName(val oldSpeakerName: String, val newSpeakerName: String) : Event
        data object DismissSpeakerEditDialog : Event

        // Multi-speaker batch editing events
        data object OnShowMultiSpeakerEditDialog : Event
        /**
         * Keys are current speaker names, values their replacements, so one event renames several
         * speakers at once.
         */
        data class OnUpdateAllSpeakers(val speakerNameMap: Map<String, String>) : Event
        data object DismissMultiSpeakerEditDialog : Event

        // Audio player events
        data object TogglePlayPause : Event
        data object TogglePlayerExpanded : Event
        data object TogglePlayerVisibility : Event
        /**
         * Position is an absolute target, not an offset like Forward10Seconds and Rewind10Seconds.
         */
        data class SeekTo(val position: Long) : Event
        data object Forward10Seconds : Event
        data object Rewind10Seconds : Event
        data object ClearAudioErrorDialog : Event

        // Dialog & Error events
        data object DismissPremiumDialog : Event
        data object ShowPremiumDialog : Event
        data object RetryTranscriptFetch : Event
        data object ClearError : Event
        data object ShowEnjoymentDialog : Event
        data object DismissEnjoymentDialog : Event
    }
}
