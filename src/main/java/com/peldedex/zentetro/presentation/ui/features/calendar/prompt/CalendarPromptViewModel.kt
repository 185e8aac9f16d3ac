package com.peldedex.zentetro.presentation.ui.features.calendar.prompt

import cafe.adriel.voyager.core.model.screenModelScope
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Drives the calendar-connection prompt banner. Visible exactly when the user is
 * authenticated, has no connected calendar, and has not dismissed the prompt.
 */
class CalendarPromptViewModel(
    private val sessionProvider: SessionProvider,
    private val getConnectedCalendars: GetConnectedCalendarsUseCase,
    private val settingsRepository: SettingsRepository,
) : BaseViewModel<CalendarPromptContract.Event, CalendarPromptContract.State, CalendarPromptContract.Effect>() {
    /** In-memory dismissal flag, set as soon as the user dismisses the banner. */
    private var dismissed: Boolean = false

    /** Current probe job; cancelled on a new probe or when the user dismisses the banner. */
    private var refreshJob: Job? = null

    override fun createInitialState(): CalendarPromptContract.State = CalendarPromptContract.State()

    /**
     * Probes the connected-calendar read each time the session reports being authenticated.
     */
    suspend fun refreshWhenAuthenticated() {
        // Suspends for as long as the flow emits, so the caller owns its lifetime; each
        // authenticated emission starts a fresh probe.
        sessionProvider.authenticatedChanges.collect { authenticated ->
            if (authenticated) refresh()
        }
    }

    override fun handleEvent(event: CalendarPromptContract.Event) {
        when (event) {
            CalendarPromptContract.Event.Refresh -> refresh()
            CalendarPromptContract.Event.OnConnectClicked -> setEffect { CalendarPromptContract.Effect.NavigateToCalendar }
            CalendarPromptContract.Event.OnDismissClicked -> {
                // Flip the in-memory flag + cancel the probe synchronously so the banner
                // hides immediately and a concurrent re-probe can't resurrect it before
                // the persisted flag is written.
                dismissed = true
                refreshJob?.cancel()
                settingsRepository.saveCalendarPromptDismissed(true)
                setState { it.copy(visible = false) }
            }
        }
    }

    private fun refresh() {
        // Only the latest probe may set state; an older one still running could otherwise
        // overwrite it with stale results.
        refreshJob?.cancel()
        refreshJob =
            screenModelScope.launch {
                try {
                    // Unauthenticated or sessionless probes return without touching state, so the
                    // banner keeps whatever visibility it had.
                    if (!sessionProvider.isAuthenticated()) return@launch
                    val session = sessionProvider.current() ?: return@launch
                    // A persisted dismissal hides the banner without reading calendars, so no
                    // calendar read is made after dismissal.
                    val persisted = settingsRepository.getCalendarPromptDismissed().first()
                    if (persisted) {
                        setState { it.copy(visible = false) }
                        return@launch
                    }
                    val result = getConnectedCalendars(session.userId)
                    result.onSuccess { calendars ->
                        // The user may have dismissed while the read resolved; honor it.
                        val stillDismissed = dismissed || settingsRepository.getCalendarPromptDismissed().first()
                        setState { it.copy(visible = calendars.isEmpty() && !stillDismissed) }
                    }.onFailure { error ->
                        Napier.w(message = "CalendarPrompt: calendar read failed, keeping state", throwable = error)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Napier.w(message = "CalendarPrompt: refresh failed, keeping state", throwable = e)
                }
            }
    }
}
