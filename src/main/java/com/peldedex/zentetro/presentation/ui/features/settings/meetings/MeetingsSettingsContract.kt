/*
 * Defines the meetings settings screen's MVI contract: the view model turns each Event into State
 * changes or one-off navigation Effects.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.meetings

import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface MeetingsSettingsContract {

    /**
     * Defaults describe a signed-out screen with no calendar and grouping off, and they hold until
     * a Refresh event fills them in.
     */
    data class State(
        val isSignedIn: Boolean = false,
        val calendar: ConnectedCalendar? = null,
        val companyGroupingEnabled: Boolean = false,
    ) : UiState

    sealed interface Event : UiEvent {
        data object Refresh : Event
        data object OnCalendarClick : Event
        data object OnAccountsClick : Event
        data class OnCompanyGroupingToggled(val enabled: Boolean) : Event
    }

    sealed interface Effect : UiEffect {
        data object NavigateToCalendar : Effect
        data object NavigateToAccounts : Effect
    }
}
