package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveSharedRecordingsUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@OptIn(
    ExperimentalTime::class,
    kotlinx.coroutines.ExperimentalCoroutinesApi::class
)
class HomeViewModel(
    private val recordRepository: RecordRepository,
    private val observeSharedRecordingsUseCase: ObserveSharedRecordingsUseCase,
    private val observeNoteRowsUseCase: ObserveNoteRowsUseCase,
    private val syncRecordingAttendees: SyncRecordingAttendeesUseCase
) :
    BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(), AudioPlayerListener {

    /**
     * Guard so [syncRecordingAttendees] runs only one batch at a time.
     */
    private val attendeeSyncMutex = Mutex()

    /** Incremented when a recording sync starts, decremented when it ends (success or failure). */
    private val recordingSyncsInFlight = MutableStateFlow(0)

    companion object {
        private fun PickedFile.getUniqueFileId(): String {
            // Name plus size, so two picked files sharing both map to the same id.
            return "${name}_${size}"
        }
    }

    private var recordingListJob: Job? = null

    private fun getRecordingList() {
        // background sync starts
        recordingSyncsInFlight.update { it + 1 }
        setState { copy(isRecordingsSyncing = true) }

        // Stream own and shared recordings
        recordingListJob?.cancel()
        recordingListJob = screenModelScope.launch(Dispatchers.IO) {
            // Without a user there is nothing to stream; loading is cleared, but the in-flight
            // sync counter is still released by the sync coroutine.
            if (UserSession.userId == null) {
                withContext(Dispatchers.Main) {
                    setState { copy(isRecordingsLoading = false) }
                }
                return@launch
            }
            try {
                val ownRecordingsFlow = observeNoteRowsUseCase()
                    .onEach { rows ->
                        Napier.d("observeNoteRowsUseCase ${rows.size}")

                    }
                    .onEach { rows ->
                        Napier.d("observeNoteRowsUseCase withSession: ${rows.size} rows")

                    }
                // Emits only after both sources have emitted once; own rows come before shared
                // rows in the list.
                combine(
                    ownRecordingsFlow,
                    observeSharedRecordingsUseCase()
                ) { own, shared -> own + shared }
                    .collect { items ->
                        Napier.d("Recordings updated: ${items.size}")


                        withContext(Dispatchers.Main) {
                            setState {
                                copy(recordingList = items)
                            }
                            // Loading stays set until some row has both transcript and action
                            // steps; otherwise it is cleared here.
                            if (items.any { it.transcript != null && it.actionSteps != null }) {
                                // Selection is replaced only when nothing is selected yet or an
                                // active row exists; an existing selection with no active row is
                                // kept.
                                if ((state.value.selectRecording == null) || (items.find { it.isActive }?.isActive == true)) {
                                    setState {
                                        copy(
                                            selectRecording = items.find { it.isActive },
                                            aiSummaryText = items.find { it.isActive }?.summary,
                                            cleanTranscriptText = items.find { it.isActive }?.transcript,
                                            actionStepsText = items.find { it.isActive }?.actionSteps,
                                            isRecordingsLoading = false
                                        )
                                    }
                                }
                            } else {
                                setState { copy(isRecordingsLoading = false) }
                            }
                        }
                    }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the job on the next call ends the coroutine instead of
                // being logged as a load error.
                throw e
            } catch (e: Exception) {
                Napier.e("Error loading recordings: ${e.message}")
                withContext(Dispatchers.Main) {
                    setState {
                        copy(isRecordingsLoading = false)
                    }
                }
            }
        }
        // Background sync – fire and forget, never blocks the UI
        screenModelScope.launch(Dispatchers.IO) {
            Napier.d("Syncing recordings...")
            try {
                recordRepository.syncAndUpdateRecordings()
            } finally {
                // Always decrement, even if syncAndUpdateRecordings throws,
                // so isRecordingsSyncing does not stay true.
                val remaining = recordingSyncsInFlight.updateAndGet { it - 1 }
                // NonCancellable lets the syncing flag be cleared even when the scope is cancelled
                // during the finally block; without it withContext would throw before setState.
                withContext(Dispatchers.Main + NonCancellable) {
                    // Counter keeps the flag true while any overlapping sync is still running; two
                    // calls give 2, the first finish leaves 1, so the flag drops only when both
                    // end.
                    setState { copy(isRecordingsSyncing = remaining > 0) }
                }
            }
            // Then sync attendees for the local rows.
            launchAttendeeSync()
        }
    }

    /**
     * Runs attendee sync in the background. Uses [attendeeSyncMutex] to avoid overlapping batches.
     */
    private fun launchAttendeeSync() {
        screenModelScope.launch(Dispatchers.IO) {
            // tryLock instead of lock: a sync requested while a batch is running is dropped, not
            // queued, so repeated Home refreshes never stack attendee batches.
            if (!attendeeSyncMutex.tryLock()) return@launch
            try {
                try {
                    // Only rows with a remote id from the last 60 days are synced, newest first,
                    // capped at 500.
                    val cutoff = Clock.System.now()
                        .minus(60.toDuration(DurationUnit.DAYS))
                        .toLocalDateTime(TimeZone.currentSystemDefault())
                    // first() takes one snapshot of the local rows rather than following later
                    // changes.
                    val localIds = recordRepository.getRecordings().first()
                        .filter { it.remoteId != null && it.dateTime >= cutoff }
                        .sortedByDescending { it.dateTime }
                        .take(500)
                        .map { it.id }
                    syncRecordingAttendees(localRecordingIds = localIds)
                        .onFailure { Napier.w("Attendee sync after Home sync failed: ${it.message}") }
                } catch (e: CancellationException) {
                    // Rethrown so scope cancellation stops the coroutine instead of being reported
                    // as a sync failure.
                    throw e
                } catch (e: Exception) {
                    Napier.w("Attendee sync after Home sync failed: ${e.message}")
                }
            } finally {
                // Reached only after tryLock succeeded, so this unlock always releases a lock this
                // coroutine holds.
                attendeeSyncMutex.unlock()
            }
        }
    }

}
