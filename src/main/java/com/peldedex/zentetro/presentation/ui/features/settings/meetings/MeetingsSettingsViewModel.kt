/*
 * Drives the meetings settings screen: UI events become navigation effects, save the company
 * grouping switch, or start a refresh. Refresh runs in screenModelScope and updates State in
 * order: the sign-in flag first, then the grouping value, then the first connected calendar. Read
 * failures are logged, not shown on screen.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.meetings

import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.calendar.SetCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsContract.Effect
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsContract.Event
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsContract.State

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

class MeetingsSettingsViewModel(
    private val sessionProvider: SessionProvider,
    private val getConnectedCalendars: GetConnectedCalendarsUseCase,
    private val isCompanyGroupingEnabled: IsCompanyGroupingEnabledUseCase,
    private val setCompanyGroupingEnabled: SetCompanyGroupingEnabledUseCase,
) : BaseViewModel<Event, State, Effect>() {

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            Event.Refresh -> refresh()
            Event.OnCalendarClick -> setEffect { Effect.NavigateToCalendar }
            Event.OnAccountsClick -> setEffect { Effect.NavigateToAccounts }
            is Event.OnCompanyGroupingToggled -> {
                // The switch is saved and shown at once, so State takes event.enabled without
                // reading the stored value back.
                setCompanyGroupingEnabled(event.enabled)
                setState { copy(companyGroupingEnabled = event.enabled) }
            }
        }
    }

    private fun refresh() {
        screenModelScope.launch {
            // Signing out clears only isSignedIn, so calendar and companyGroupingEnabled keep
            // whatever an earlier refresh loaded.
            if (!sessionProvider.isAuthenticated()) {
                setState { copy(isSignedIn = false) }
                return@launch
            }
            // An authenticated check with no current session still counts as signed out, because
            // userId is needed for the calendar lookup below.
            val session = sessionProvider.current() ?: run {
                setState { copy(isSignedIn = false) }
                return@launch
            }
            setState { copy(isSignedIn = true) }
            // A failed grouping read is only logged; the calendar lookup still runs.
            try {
                val grouping = isCompanyGroupingEnabled()
                setState { copy(companyGroupingEnabled = grouping) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.w("MeetingsSettings: company grouping read failed", e)
            }

            // Only the first calendar is kept, so an empty list sets calendar to null. On failure,
            // calendar keeps its earlier value while isSignedIn stays true.
            getConnectedCalendars(session.userId)
                .onSuccess { calendars -> setState { copy(calendar = calendars.firstOrNull()) } }
                .onFailure { e -> Napier.w("MeetingsSettings: calendar status failed", e) }
        }
    }
}
