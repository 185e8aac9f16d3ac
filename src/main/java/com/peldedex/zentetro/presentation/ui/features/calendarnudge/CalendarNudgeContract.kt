package com.peldedex.zentetro.presentation.ui.features.calendarnudge

import com.peldedex.zentetro.domain.model.calendarnudge.CalendarNudge
import com.peldedex.zentetro.domain.model.calendarnudge.PreCallBrief
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Calendar-nudge sheet: start a recording tagged to the account, or open the transcript of an
 * earlier meeting. `nudgeId` keys the fetch and is passed along with the recording request.
 */
interface CalendarNudgeContract {

    /**
     * Default values describe the sheet before OnAppear: nothing loading, no nudge, no error and
     * the brief hidden.
     */
    data class State(
        val isLoading: Boolean = false,
        /** Resolved nudge data — see [CalendarNudge]. Null until loaded. */
        val nudge: CalendarNudge? = null,
        val error: String? = null,
        val notFound: Boolean = false,
        /** Optional pre-call brief. Null = hidden. */
        val brief: PreCallBrief? = null,
        val briefLoading: Boolean = false,
        /** Toggles the secondary company details. */
        val showCompany: Boolean = false,
    ) : UiState

    /**
     * OnAppear carries the nudgeId; the later click events carry none, so they rely on the nudge
     * already held in State.
     */
    sealed interface Event : UiEvent {
        /** Initial load — resolves the nudge. */
        data class OnAppear(val nudgeId: String) : Event
        /** "Start recording" — requests a recording tagged to the account. */
        data object OnStartRecordingClicked : Event
        /**
         * Closes the sheet without starting a recording.
         */
        data object OnDismissClicked : Event
        /** Opens the transcript of an earlier meeting. */
        data class OnEarlierMeetingClicked(val localRecordingId: Int) : Event
    }

    /**
     * One-off effects, kept apart from State so a snack or navigation is not replayed when the
     * state is re-read.
     */
    sealed interface Effect : UiEffect {
        /** Open the recorder tagged to this account. */
        data class StartRecordingForAccount(val accountId: String?, val nudgeId: String?) : Effect
        /**
         * Asks the host to close the sheet.
         */
        data object Dismiss : Effect
        /** Open a prior transcript. */
        data class OpenTranscript(val localRecordingId: Int) : Effect
        /**
         * Carries ready-made text that is shown as is.
         */
        data class ShowSnack(val message: String) : Effect
    }
}
