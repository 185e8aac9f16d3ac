package com.peldedex.zentetro.presentation.ui.features.calendarnudge

import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.calendarnudge.HydrateNudgeUseCase
import com.peldedex.zentetro.domain.usecase.calendarnudge.MarkNudgeActedUseCase
import com.peldedex.zentetro.domain.usecase.features.calendarnudge.GetPreCallBriefUseCase
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.nudge_load_error_default

/**
 * Pre-meeting nudge screen: company-grouping flag, nudge hydrate, pre-call brief, and the
 * Start-Recording handoff.
 *
 * Start-Recording stores the nudge's (account, notification, calendar event, source, subject)
 * tuple in the [MeetingRecordingContextProvider] before emitting StartRecordingForAccount.
 * Dismiss clears that context.
 */
class CalendarNudgeViewModel(
    private val isCompanyGroupingEnabled: IsCompanyGroupingEnabledUseCase,
    private val hydrateNudge: HydrateNudgeUseCase,
    private val getPreCallBrief: GetPreCallBriefUseCase,
    private val markNudgeActed: MarkNudgeActedUseCase,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider,
    private val audioRecordingManager: AudioRecordingManager,
    private val sessionProvider: SessionProvider,
) : BaseViewModel<CalendarNudgeContract.Event, CalendarNudgeContract.State, CalendarNudgeContract.Effect>() {

    override fun createInitialState() = CalendarNudgeContract.State()

    init {
        screenModelScope.launch {
            // Unauthenticated sessions skip the flag read and always hide grouping; a failed read
            // also falls back to hidden.
            val flagEnabled = if (sessionProvider.isAuthenticated()) {
                runCatching { isCompanyGroupingEnabled() }
                    .onFailure { Napier.w("CalendarNudgeVM: company grouping read failed", it) }
                    .getOrDefault(false)
            } else false
            setState { copy(showCompany = flagEnabled) }
        }
    }

    override fun handleEvent(event: CalendarNudgeContract.Event) {
        when (event) {
            is CalendarNudgeContract.Event.OnAppear -> hydrate(event.nudgeId)
            CalendarNudgeContract.Event.OnStartRecordingClicked -> startRecording()
            is CalendarNudgeContract.Event.OnEarlierMeetingClicked ->
                setEffect { CalendarNudgeContract.Effect.OpenTranscript(event.localRecordingId) }
            CalendarNudgeContract.Event.OnDismissClicked -> {
                // Explicit dismiss does NOT write a nudge acted row.
                meetingRecordingContextProvider.clear()
                setEffect { CalendarNudgeContract.Effect.Dismiss }
            }
        }
    }

    private fun hydrate(nudgeId: String) {
        screenModelScope.launch {
            // Clearing error and notFound first means a retry after either outcome starts from a
            // clean loading state.
            setState { copy(isLoading = true, error = null, notFound = false) }
            val result = runCatching { hydrateNudge(nudgeId) }
                .onFailure { Napier.e("CalendarNudge hydrate failed for $nudgeId", it) }
            result.fold(
                onSuccess = { nudge ->
                    if (nudge == null) {
                        // Null from hydrate is treated as a missing nudge, not an error: no snack
                        // is shown and any earlier nudge is dropped.
                        setState { copy(isLoading = false, nudge = null, error = null, notFound = true) }
                    } else {
                        setState { copy(isLoading = false, nudge = nudge, error = null) }
                        // The brief loads only after the nudge is in state, since it needs the
                        // nudge's calendar event id.
                        nudge.calendarEventId?.let(::loadBrief)
                    }
                },
                onFailure = {
                    val message = getStringOutsideComposable(Res.string.nudge_load_error_default)
                    setState { copy(isLoading = false, error = message) }
                    setEffect { CalendarNudgeContract.Effect.ShowSnack(message) }
                },
            )
        }
    }

    /**
     * Pre-call brief loader. Skipped while a load is in flight or once a brief is present, so
     * repeated calls don't stack concurrent requests.
     */
    private fun loadBrief(calendarEventId: String) {
        screenModelScope.launch {
            // The guard runs inside the coroutine against current state, so a second hydrate for
            // the same screen reuses the first brief rather than refetching it.
            if (currentState.briefLoading || currentState.brief != null) return@launch
            setState { copy(briefLoading = true) }
            val brief = runCatching { getPreCallBrief(calendarEventId) }
                .onFailure { Napier.e("CalendarNudgeVM: loadBrief failed", it) }
                .getOrNull()
            // On failure the brief stays null and the loading flag is still cleared, so a later
            // call may try again.
            setState { copy(brief = brief, briefLoading = false) }
        }
    }

    private fun startRecording() {
        // Start is ignored until hydrate has produced a nudge; a tap while loading, on error or on
        // not-found does nothing.
        val nudge = currentState.nudge ?: return
        // Stash details on the recording context provider BEFORE emitting StartRecording.
        // Synthetic nudges carry no push notification id.
        meetingRecordingContextProvider.set(
            linkedAccountId = nudge.accountId,
            originNudgeId = if (nudge.isSynthetic) null else nudge.nudgeId,
            calendarEventId = nudge.calendarEventId,
            startSource = "tap_lockscreen",
            meetingTitle = nudge.meetingTitle,
        )
        // Schedule auto-stop at event end + grace. Grace is clamped to 0..30 minutes.
        val endsAt = nudge.endsAt
        if (endsAt != null) {
            // A negative grace becomes 0, so auto-stop never lands before the event end.
            val graceSec = (nudge.endsAtGraceSec ?: DEFAULT_GRACE_SEC).coerceIn(0, MAX_GRACE_SEC)
            // Worked example: endsAt 10:00:00 with no grace set gives 60 s, so auto-stop fires at
            // 10:01:00; a grace of 5000 is clamped to 1800, giving 10:30:00. Multiplying by 1000L
            // keeps the sum in Long.
            val triggerAtMs = endsAt.toEpochMilliseconds() + graceSec * 1000L
            audioRecordingManager.scheduleAutoStopAt(triggerAtMs)
        }
        // Fire-and-forget ack that the nudge was acted on. Synthetic nudges are not acked.
        if (!nudge.isSynthetic) {
            // The ack runs in its own coroutine so a slow or failing call never delays the
            // StartRecordingForAccount effect below.
            screenModelScope.launch {
                runCatching { markNudgeActed(nudge.nudgeId) }
                    .onFailure { Napier.e("CalendarNudgeVM: markNudgeActed failed", it) }
            }
        }
        // Unlike the stored context, nudgeId here is the nudge id even for synthetic
        // nudges.
        setEffect {
            CalendarNudgeContract.Effect.StartRecordingForAccount(
                accountId = nudge.accountId,
                nudgeId = nudge.nudgeId,
            )
        }
    }

    private companion object {
        const val DEFAULT_GRACE_SEC = 60
        const val MAX_GRACE_SEC = 1800
    }
}
