package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.mvi.UiEvent

/**
 * Groups the screen's MVI contract types; only Event is declared here, so it holds no state and no
 * behaviour of its own.
 */
interface TranscriptContract {

    /**
     * Sealed, so a `when` over Event must handle every case listed here; adding one breaks any
     * exhaustive handler until it covers the new case. Data objects carry no payload and compare
     * equal to themselves, so repeated sends are indistinguishable.
     */
    sealed interface Event : UiEvent {

        // ── Action events ─────────────────────────────────────────────────────

        /** Requests transcription of [recordingId]. */
        data class TranscribeRecording(val recordingId: Int, val sharedShareId: String? = null) : Event

        /** Retries fetching the transcript. */
        data object RetryTranscriptFetch : Event

        /** Shares [transcript]. */
        data class OnShareClick(val transcript: String) : Event

        /** Exports [transcript] to PDF. */
        data class OnExportToPdf(val transcript: String, val isSummary: Boolean = false) : Event

        /** Exports the audio of recording [recordingId]. */
        data class OnExportAudio(val recordingId: Int) : Event

        /** Saves an edited [transcript] for [recordingId]. */
        data class OnSaveTranscript(val recordingId: Int, val transcript: String) : Event

        /** Renames the loaded recording to [displayName]. */
        data class OnRenameRecording(val displayName: String) : Event

        /** Toggles name editing. */
        data object ToggleNameEditing : Event

        /** Starts or stops playback. */
        data object TogglePlayPause : Event

        /** Signals a click on the speaker [speakerName]. */
        data class OnSpeakerClick(val speakerName: String) : Event

        /** Shows the multi-speaker edit dialog. */
        data object OnShowMultiSpeakerEditDialog : Event
        /** Dismisses the speaker edit dialog. */
        data object DismissSpeakerEditDialog : Event
        /** Dismisses the multi-speaker edit dialog. */
        data object DismissMultiSpeakerEditDialog : Event
    }
}
