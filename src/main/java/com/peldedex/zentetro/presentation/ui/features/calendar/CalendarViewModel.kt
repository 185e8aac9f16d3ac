package com.peldedex.zentetro.presentation.ui.features.calendar

import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.domain.usecase.google.ConnectGoogleCalendarUseCase
import com.peldedex.zentetro.domain.usecase.google.PollGoogleCalendarConnectionUseCase
import com.peldedex.zentetro.domain.usecase.outlook.ConnectOutlookUseCase
import com.peldedex.zentetro.domain.usecase.outlook.ListUpcomingCalendarEventsUseCase
import com.peldedex.zentetro.domain.usecase.outlook.PollOutlookConnectionUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarContract.Effect
import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarContract.Event
import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarContract.State
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.outlook.UserSession
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.calendar_confirm_failed
import zentetro.composeapp.generated.resources.calendar_connect_failed
import zentetro.composeapp.generated.resources.calendar_disconnect_failed
import zentetro.composeapp.generated.resources.calendar_disconnected_snack
import zentetro.composeapp.generated.resources.calendar_load_failed
import zentetro.composeapp.generated.resources.calendar_provider_google
import zentetro.composeapp.generated.resources.calendar_provider_outlook

/**
 * Drives the Calendar connectivity card for Google and Outlook.
 *
 * Every reload reads the connections and upcoming events and replaces
 * the FULL state; reloads are serialized via [reloadMutex]. Switching
 * providers records [pendingSwitchTo]; once the new provider shows up
 * in the connection list, the next reload disconnects the others.
 */
class CalendarViewModel(
    private val connectGoogle: ConnectGoogleCalendarUseCase,
    private val connectOutlook: ConnectOutlookUseCase,
    private val pollGoogle: PollGoogleCalendarConnectionUseCase,
    private val pollOutlook: PollOutlookConnectionUseCase,
    private val getConnected: GetConnectedCalendarsUseCase,
    private val listUpcoming: ListUpcomingCalendarEventsUseCase,
    private val sessionProvider: SessionProvider,
    private val googleApi: GoogleCalendarConnectionApi,
    private val outlookApi: OutlookConnectionApi,
    private val pollTimeoutMs: Long = DEFAULT_POLL_TIMEOUT_MS,
) : BaseViewModel<Event, State, Effect>() {

    /**
     * Provider the user is switching to. Once it appears in the
     * connection list, the next reload disconnects the other providers
     * and clears this.
     */
    private var pendingSwitchTo: CalendarProvider? = null

    /**
     * Serializes reloads so that concurrent reloads can't interleave
     * their state writes.
     */
    private val reloadMutex = Mutex()

    init {
        // Load the connections as soon as the view model exists.
        setEvent(Event.Refresh)
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            Event.Refresh -> refresh()
            is Event.OnConnectClicked -> onConnectClicked(event.provider)
            Event.OnSwitchConfirmed -> {
                // The dialog target is read from state, and a second confirm after it is cleared
                // does nothing.
                val target = currentState.confirmSwitchTo ?: return
                // Clearing before connecting closes the dialog even if the connect fails.
                setState { copy(confirmSwitchTo = null) }
                startConnect(target)
            }
            Event.OnSwitchDismissed -> {
                // Dropping the pending target keeps a later reload from disconnecting the current
                // provider.
                pendingSwitchTo = null
                setState { copy(confirmSwitchTo = null) }
            }
            Event.OnOAuthBrowserOpened -> startPoll()
            is Event.OnDisconnectClicked ->
                setState { copy(confirmDisconnect = event.provider) }
            Event.OnDisconnectDismissed ->
                setState { copy(confirmDisconnect = null) }
            Event.OnDisconnectConfirmed -> {
                // This is guarded the same way as the switch confirm, so a repeated confirm cannot
                // disconnect twice.
                val target = currentState.confirmDisconnect ?: return
                setState { copy(confirmDisconnect = null) }
                doDisconnect(target)
            }
        }
    }

    /**
     * Reload from the backend.
     *
     * A failed connections read leaves the prior state in place; only
     * the very first load surfaces an error.
     */
    private fun refresh() {
        screenModelScope.launch {
            // Skip the reload until the session is authenticated; before
            // the first load, show an error instead of the spinner.
            if (!sessionProvider.isAuthenticated()) {
                Napier.d("Calendar refresh skipped — session not yet authenticated")
                // Only a screen that has never loaded shows the error; after a load, an
                // unauthenticated refresh keeps the existing data.
                if (!currentState.hasLoaded) {
                    setState {
                        copy(
                            isLoading = false,
                            error = getStringOutsideComposable(
                                Res.string.calendar_load_failed,
                            ),
                        )
                    }
                }
                return@launch
            }
            // An authenticated provider with no current session ends the refresh silently, leaving
            // isLoading as it was.
            val session = sessionProvider.current() ?: return@launch
            val initialLoad = !currentState.hasLoaded
            // The spinner appears only on the first load; later refreshes update in place.
            if (initialLoad) setState { copy(isLoading = true, error = null) }
            val loaded = reload(session)
            if (!loaded && initialLoad) {
                // Later refreshes fail silently; the very first read
                // failing means there is nothing to show.
                setState {
                    copy(
                        error = getStringOutsideComposable(
                            Res.string.calendar_load_failed,
                        ),
                    )
                }
            }
            // isLoading is cleared on every path that reaches here, success or failure.
            setState { copy(isLoading = false) }
        }
    }

    /**
     * Re-read connections + upcoming events and replace the state.
     * Returns `false` ONLY if reading the connections failed, in which
     * case the state is left untouched; a failed events read yields an
     * empty event list.
     */
    private suspend fun reload(session: UserSession): Boolean = reloadMutex.withLock {
        val readResult = getConnected(session.userId)
        if (readResult.isFailure) {
            Napier.e("Calendar read connections failed", readResult.exceptionOrNull())
        }
        // A failed connections read returns before any state write, so the prior connections and
        // events stay on screen.
        val connected = readResult.getOrNull() ?: return false
        var finalConnected = connected
        var switched = false

        // Once the provider being switched to shows up in the connection
        // list, disconnect all the other providers.
        val pendingSwitch = pendingSwitchTo
        // The switch completes only when the target provider is actually present in the fresh
        // list; until then the old connection stays, so a failed or abandoned OAuth never leaves
        // the user with nothing connected.
        if (pendingSwitch != null && connected.any { it.provider == pendingSwitch }) {
            // This is cleared before the disconnect calls suspend, so a reload queued behind this
            // one cannot start a second round of disconnects for the same switch.
            pendingSwitchTo = null
            switched = true
            val toRemove = connected.map { it.provider }.filterNot { it == pendingSwitch }
            toRemove.forEach { old ->
                val result = disconnectProvider(old, session)
                if (result.isFailure) {
                    Napier.e(
                        "Calendar disconnect of old provider failed",
                        result.exceptionOrNull(),
                    )
                    setEffect {
                        Effect.ShowSnack(
                            getStringOutsideComposable(
                                Res.string.calendar_disconnect_failed,
                                providerName(old),
                            ),
                        )
                    }
                }
            }
            if (toRemove.isNotEmpty()) {
                // Re-read after disconnecting so the state shows what the backend now holds; if
                // that read fails, the pre-disconnect list is kept rather than guessing which
                // removals succeeded.
                finalConnected = getConnected(session.userId).getOrNull() ?: finalConnected
            }
        }

        // With nothing connected there is no source of events, so the call is skipped and the list
        // is empty.
        val events = if (finalConnected.isEmpty()) {
            emptyList()
        } else {
            try {
                listUpcoming(session.orgId, session.userId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Calendar listUpcoming failed", e)
                emptyList()
            }
        }

        // The only state write of a reload: the full connections and
        // events. The error is kept only while a switch is still pending
        // and the connections haven't changed.
        val previous = currentState
        // The error survives only while a switch is still waiting on the new provider and the list
        // matches the one already shown, so a poll failure message is not wiped by a background
        // refresh that changed nothing; any completed switch or changed list clears it.
        val keepError = previous.hasLoaded &&
            pendingSwitchTo != null &&
            !switched &&
            finalConnected == previous.connected

        setState {
            copy(
                hasLoaded = true,
                connected = finalConnected,
                upcomingEvents = events,
                error = if (keepError) error else null,
            )
        }
        true
    }

    private fun onConnectClicked(provider: CalendarProvider) {
        // Until the first load has finished, the empty connections list
        // can't be told apart from "nothing connected", so load first.
        if (!currentState.hasLoaded) {
            // This refresh goes through the event queue; the click itself is dropped and must be
            // repeated once loading has finished.
            setEvent(Event.Refresh)
            return
        }
        // Connecting while another provider is connected needs a switch
        // confirmation.
        val needConfirm = currentState.connected.any { it.provider != provider }
        if (needConfirm) {
            setState { copy(confirmSwitchTo = provider) }
        } else {
            startConnect(provider)
        }
    }

    private fun startConnect(provider: CalendarProvider) {
        screenModelScope.launch {
            val session = sessionProvider.current() ?: return@launch
            // Mark switch INTENT so a later reload drops the OLD
            // provider. The old one is not disconnected here, before
            // the new connection exists.
            pendingSwitchTo = if (currentState.connected.any { it.provider != provider }) {
                provider
            } else {
                null
            }
            // This marks which provider startPoll will confirm; startPoll does nothing while it is
            // null.
            setState { copy(connectingProvider = provider) }
            try {
                val url = when (provider) {
                    CalendarProvider.GOOGLE ->
                        // No URL from the backend fails the connect like any other error.
                        connectGoogle(session.userId, session.orgId) ?: error("no Google authorize URL")
                    CalendarProvider.OUTLOOK ->
                        connectOutlook(session.userId, session.orgId)
                }
                // On success the in-flight marker stays set; the UI reports the opened browser
                // back as OnOAuthBrowserOpened, which starts the poll.
                setEffect { Effect.LaunchOAuthBrowser(url) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Calendar startConnect failed", e)
                val msg = getStringOutsideComposable(Res.string.calendar_connect_failed)
                // On failure the marker is cleared here, since no poll will follow to clear it.
                setState { copy(connectingProvider = null, error = msg) }
                setEffect { Effect.ShowSnack(msg) }
            }
            // On success connectingProvider stays set through the OAuth
            // detour; startPoll clears it.
        }
    }

    private fun startPoll() {
        // The provider is read before launching, so a poll without a connect in flight is ignored.
        val provider = currentState.connectingProvider ?: return
        screenModelScope.launch {
            val session = sessionProvider.current() ?: return@launch
            // Only an "active" status counts as connected.
            val connected = try {
                when (provider) {
                    CalendarProvider.GOOGLE ->
                        pollGoogle(session.userId, pollTimeoutMs)?.status == ACTIVE
                    CalendarProvider.OUTLOOK ->
                        pollOutlook(session.userId, pollTimeoutMs)?.status == ACTIVE
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Calendar poll failed", e)
                false
            }
            if (!connected) {
                setState {
                    copy(
                        connectingProvider = null,
                        error = getStringOutsideComposable(
                            Res.string.calendar_confirm_failed,
                        ),
                    )
                }
                return@launch
            }

            // Record the switch so the reload below drops the other
            // providers.
            if (currentState.connected.any { it.provider != provider }) {
                pendingSwitchTo = provider
            }
            // The reload result is ignored here; a failed read keeps the old list, and the marker
            // is still cleared.
            reload(session)
            setState { copy(connectingProvider = null) }
        }
    }

    private fun doDisconnect(provider: CalendarProvider) {
        screenModelScope.launch {
            val session = sessionProvider.current() ?: return@launch
            // The user is dropping this provider; a leftover switch
            // intent would make the next reload tear down the other
            // provider too.
            pendingSwitchTo = null

            setState { copy(disconnectingProvider = provider) }
            val result = disconnectProvider(provider, session)
            result.onSuccess {
                setEffect {
                    Effect.ShowSnack(
                        getStringOutsideComposable(
                            Res.string.calendar_disconnected_snack,
                            providerName(provider),
                        ),
                    )
                }
            }.onFailure { e ->
                Napier.e("Calendar disconnect failed", e)
                setEffect {
                    Effect.ShowSnack(
                        getStringOutsideComposable(
                            Res.string.calendar_disconnect_failed,
                            providerName(provider),
                        ),
                    )
                }
            }
            // Re-read the connections and events.
            reload(session)
            // Clear the in-flight state only after the reload has landed.
            setState { copy(disconnectingProvider = null) }
        }
    }

    /**
     * Disconnects [provider] through its connection API, wrapping any
     * failure other than cancellation in a [Result].
     */
    private suspend fun disconnectProvider(
        provider: CalendarProvider,
        session: UserSession,
    ): Result<Unit> = try {
        when (provider) {
            CalendarProvider.GOOGLE ->
                googleApi.disconnect(session.userId, session.orgId)
            CalendarProvider.OUTLOOK ->
                outlookApi.disconnect(session.userId, session.orgId)
        }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private fun providerName(provider: CalendarProvider): String =
        getStringOutsideComposable(
            when (provider) {
                CalendarProvider.GOOGLE -> Res.string.calendar_provider_google
                CalendarProvider.OUTLOOK -> Res.string.calendar_provider_outlook
            },
        )

    private companion object {
        const val ACTIVE = "active"
        // Default wait for the OAuth confirmation: 90_000 ms is 90 seconds.
        const val DEFAULT_POLL_TIMEOUT_MS = 90_000L
    }
}
