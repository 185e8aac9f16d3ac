package com.peldedex.zentetro.presentation.ui.features.record

import app.cash.sqldelight.coroutines.toFlow
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.utils.setFREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES
import com.peldedex.zentetro.platform.record.utils.setMAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.setMAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.Effect
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.Event
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.State
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import com.peldedex.zentetro.domain.model.AppRemoteConfig as DomainAppRemoteConfig
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RecordViewModel :
    BaseViewModel<Event, State, Effect>() {


    internal lateinit var audioRecordingManager: AudioRecordingManager
    private lateinit var billingRepository: IBillingRepository
    private lateinit var zenteTroDatabase: ZenteTroDatabase

    private var timerJob: Job? = null
    private lateinit var calendarNudgeApi: CalendarNudgeApi
    private lateinit var meetingRecordingContextProvider: MeetingRecordingContextProvider

    /**
     * Source of the last sheet/recording toggle.
     */
    private var sheetSource: String = "fab"

    internal lateinit var notesSession: TakingNotesSession
    internal lateinit var folderTarget: FolderTargetLatch

    /**
     * Handles a nudge tap from the lockscreen: sets the meeting context,
     * schedules auto-stop, marks the nudge acted and opens the recording sheet.
     */
    private fun handleStartRecordingFromNudge(event: Event.StartRecordingFromNudge) {
        Napier.i("RecordViewModel.StartRecordingFromNudge: nudgeId=${event.nudgeId} accountId=${event.linkedAccountId} autoStopAt=${event.autoStopAtEpochMs}")
        folderTarget.clearPending()
        refreshTargetFolder()

        // Record the nudge's meeting context; the calendar event id is
        // resolved below from the fetched nudge row.
        meetingRecordingContextProvider.set(
            linkedAccountId = event.linkedAccountId,
            originNudgeId = event.nudgeId,
            startSource = "tap_lockscreen"
        )

        // If the payload carries an end time, schedule auto-stop right away.
        if (event.autoStopAtEpochMs != null) {
            // Scheduled before the fetch, so auto-stop does not depend on the network call
            // succeeding.
            audioRecordingManager.scheduleAutoStopAt(event.autoStopAtEpochMs)
        }

        // Fetch the nudge row to fill in the calendar event id, mark it acted,
        // and derive the auto-stop deadline when the payload had none.
        screenModelScope.launch {
            // A failed fetch is logged and treated as no row: the context keeps no calendar event
            // id and, without a payload end time, no auto-stop is scheduled.
            val nudge = try {
                calendarNudgeApi.getById(event.nudgeId)
            } catch (e: Throwable) {
                Napier.e("StartRecordingFromNudge: CalendarNudgeApi.getById failed", e)
                null
            }
            if (nudge?.calendarEventId != null) {
                // Re-write the context with the calendar event id, same shape.
                val current = meetingRecordingContextProvider.peek()
                // Another nudge may have replaced the context while the row was being fetched;
                // only a context that still belongs to this nudge gets the calendar event id, so a
                // newer one is never overwritten.
                if (current.originNudgeId == event.nudgeId) {
                    meetingRecordingContextProvider.set(
                        linkedAccountId = current.linkedAccountId,
                        originNudgeId = current.originNudgeId,
                        calendarEventId = nudge.calendarEventId,
                        startSource = current.startSource,
                        meetingTitle = nudge.meetingTitle ?: current.meetingTitle
                    )
                }
            }
            // A failure to mark the nudge acted is ignored so the auto-stop step below still runs.
            try { calendarNudgeApi.markActed(event.nudgeId) } catch (_: Throwable) {}
            // An end time from the payload always wins; the fetched row is used only when the
            // payload had none, so the deadline is never scheduled twice.
            if (event.autoStopAtEpochMs == null) {
                val endsAt = nudge?.endsAt
                // Grace defaults to 60 seconds when the row gives none. Example: ends_at at
                // 10:00:00.000 with grace 90 gives a deadline 90_000 ms later, at 10:01:30.000.
                val grace = (nudge?.endsAtGraceSec ?: 60).toLong()
                if (endsAt != null) {
                    val deadline = endsAt.toEpochMilliseconds() + grace * 1_000L
                    Napier.i("StartRecordingFromNudge: resolved ends_at from Supabase → autoStopAt=$deadline")
                    audioRecordingManager.scheduleAutoStopAt(deadline)
                } else {
                    Napier.w("StartRecordingFromNudge: no ends_at in payload AND Supabase fallback returned null — auto-stop NOT scheduled")
                }
            }
        }

        // Only open the recording sheet when nothing is recording yet.
        val current = currentState
        // Both the state flag and the manager must report idle; otherwise the sheet stays closed
        // and only the auto-stop changes.
        if (current.recordingIdle && !audioRecordingManager.isRecording()) {
            // Set before the event is dispatched so the sheet toggle is attributed to the nudge.
            sheetSource = "nudge"
            handleEvent(Event.ShowRecordingSheet)
        } else {
            Napier.i("StartRecordingFromNudge: recording already in progress — auto-stop updated only")
        }
    }

    override fun onDispose() {
        super.onDispose()
        Napier.d("onDispose")

        // Stops the timer so it does not outlive the view model.
        timerJob?.cancel()
    }

    private fun observeUserSubs() {
        screenModelScope.launch {
            billingRepository.isSubscribed().collect {
                Napier.d("User subscribts : $it")
                handleEvent(Event.AppOpenedFromNotificationWS(it))
            }
        }
    }

    /**
     * Observes the local `AppRemoteConfig` table, pushes the recording-sheet
     * flags into state and applies the recording duration limits from the
     * remote config to the record utils.
     */
    private fun observeRemoteConfig() {
        zenteTroDatabase.appRemoteConfigQueries
            .getAppRemoteConfig()
            .toFlow()
            .mapToList()
            .onEach { remoteConfigList ->

                val sheetFlags = RecordingSheetFlags.from(remoteConfigList.map { r ->
                    DomainAppRemoteConfig(
                        id = r.id.toInt(),
                        configName = r.configName,
                        configValue = r.configValue,
                        description = r.description
                    )
                })
                // Flags are rebuilt from the whole table on every emission, so a removed row also
                // drops out of state.
                setState { it.copy(sheetFlags = sheetFlags) }

                notesSession.onFlagsChanged()

                // The first row with the key wins, and a value that does not parse as an Int is
                // skipped, leaving the previous limit in place.
                remoteConfigList.firstOrNull {
                    it.configName ==
                            RemoteConfigKey.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES.key
                }?.configValue?.let { value ->
                    value.toIntOrNull()?.let {
                        setFREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES(it)
                        Napier.d("Updated FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES: $it")
                    }
                }
                remoteConfigList.firstOrNull {
                    it.configName ==
                            RemoteConfigKey.PREMIUM_USER_MAX_RECORDING_DURATION_SECONDS.key
                }?.configValue?.let { value ->
                    value.toIntOrNull()?.let {
                        setMAX_RECORDING_DURATION_SECONDS_PREMIUM(it)
                        Napier.d("Updated MAX_RECORDING_DURATION_SECONDS_PREMIUM: $it")
                    }
                }
                remoteConfigList.firstOrNull {
                    it.configName ==
                            RemoteConfigKey.FREE_USER_MAX_RECORDING_DURATION_SECONDS.key
                }?.configValue?.let { value ->
                    value.toIntOrNull()?.let {
                        setMAX_RECORDING_DURATION_SECONDS_FREE(it)
                        Napier.d("Updated MAX_RECORDING_DURATION_SECONDS_FREE: $it")
                    }
                }
            }.launchIn(screenModelScope)
    }
}
