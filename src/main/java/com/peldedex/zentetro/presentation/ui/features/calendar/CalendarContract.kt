package com.peldedex.zentetro.presentation.ui.features.calendar

import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface CalendarContract {
    sealed interface Event : UiEvent {
        /** Initial load and manual refresh. */
        data object Refresh : Event

        /** The "Connect" button on a provider row. */
        data class OnConnectClicked(val provider: CalendarProvider) : Event

        /** Confirm the switch from one provider to another. */
        data object OnSwitchConfirmed : Event
        /**
         * Closes the switch dialog without connecting; pairs with OnSwitchConfirmed, which acts on
         * confirmSwitchTo.
         */
        data object OnSwitchDismissed : Event

        /** The OAuth browser was launched by the host activity. */
        data object OnOAuthBrowserOpened : Event

        /** Trigger the disconnect confirmation dialog. */
        data class OnDisconnectClicked(val provider: CalendarProvider) : Event

        /** Confirm disconnection. */
        data object OnDisconnectConfirmed : Event

        /** Dismiss the disconnect confirmation dialog. */
        data object OnDisconnectDismissed : Event
    }

    /**
     * Dialog fields confirmSwitchTo and confirmDisconnect are non-null only while their dialog is
     * open; connectingProvider and disconnectingProvider mark operations in flight. hasLoaded
     * separates "never loaded" from an empty connected list.
     */
    data class State(
        val isLoading: Boolean = false,
        val hasLoaded: Boolean = false,
        val connected: List<ConnectedCalendar> = emptyList(),
        /** Set while the OAuth browser is in flight. */
        val connectingProvider: CalendarProvider? = null,
        /** Set while disconnect is in flight. */
        val disconnectingProvider: CalendarProvider? = null,
        /** Provider the user wants to switch to (only set while dialog is open). */
        val confirmSwitchTo: CalendarProvider? = null,
        /** Provider the user wants to disconnect (only set while dialog is open). */
        val confirmDisconnect: CalendarProvider? = null,
        /** List of upcoming calendar events. */
        val upcomingEvents: List<UpcomingCalendarEvent> = emptyList(),
        val error: String? = null,
    ) : UiState

    /**
     * One-shot effects for the host: LaunchOAuthBrowser hands the URL to the activity, which
     * reports back with OnOAuthBrowserOpened.
     */
    sealed interface Effect : UiEffect {
        /** Open the OAuth provider's authorization URL in a browser. */
        data class LaunchOAuthBrowser(val url: String) : Effect

        /**
         * Transient message; unlike State.error it is not kept across recompositions.
         */
        data class ShowSnack(val message: String) : Effect
    }
}
