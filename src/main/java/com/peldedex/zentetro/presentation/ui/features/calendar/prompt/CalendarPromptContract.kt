package com.peldedex.zentetro.presentation.ui.features.calendar.prompt

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * MVI contract for the calendar-connection prompt banner. The banner is shown when
 * the user has no connected calendar and has not dismissed the prompt.
 */
interface CalendarPromptContract {
    /**
     * Refresh is the only event that reads repositories; the other two act on clicks alone.
     */
    sealed interface Event : UiEvent {
        /** Re-check connection state. */
        data object Refresh : Event

        /** Navigate to the calendar screen to connect a provider. */
        data object OnConnectClicked : Event

        /** Dismiss the prompt for good. */
        data object OnDismissClicked : Event
    }

    /**
     * Defaults to hidden so the banner never flashes before the first probe has checked the
     * session, the persisted dismissal and the connected calendars.
     */
    data class State(val visible: Boolean = false) : UiState

    /**
     * One-shot effects, kept apart from State so a navigation request is not replayed when the
     * state is re-collected.
     */
    sealed interface Effect : UiEffect {
        /** Ask the host to open the calendar screen. */
        data object NavigateToCalendar : Effect
    }
}
