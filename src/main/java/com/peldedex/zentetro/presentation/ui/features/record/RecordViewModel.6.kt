package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.AutoStopReason
import com.peldedex.zentetro.domain.model.usage.CapReason
import com.peldedex.zentetro.domain.model.usage.RecordingCap
import com.peldedex.zentetro.domain.model.usage.allowsOverrun
import com.peldedex.zentetro.domain.model.usage.hardStopSeconds
import com.peldedex.zentetro.domain.model.usage.recordingCapFor
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.platform.MicrophoneChecker
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import com.peldedex.zentetro.presentation.ui.features.record.utils.formatTime
import com.peldedex.zentetro.presentation.ui.features.record.utils.formatTimeMMSS
import com.peldedex.zentetro.presentation.ui.features.record.utils.formatTotalMinutes

import io.github.aakira.napier.Napier
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class RecordViewModel(
    private val audioRecordingManager: AudioRecordingManager,
    private val microphoneChecker: MicrophoneChecker,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val folderFilingStore: FolderFilingStore,
    private val planLimitsRepository: PlanLimitsRepository,
    private val notesSession: TakingNotesSession,
    private val folderTarget: FolderTargetLatch,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    private var timerJob: Job? = null
    private var currentCap: RecordingCap? = null
    private var timer: Long = 0L

    private var persistedCapture: Pair<String, Long>? = null
    private var lastSeenAutoStopReason: AutoStopReason? = null

    /**
     * Binds this recording's file name to the folder targeted before recording
     * started, so the resulting note can be filed into that folder.
     */
    private suspend fun captureFolderForUpload() {
        // Read and clear the target before anything suspends.
        val targetFolderId = folderTarget.take()
        // Reseed the target folder for the next recording.
        refreshTargetFolder()
        val capturedName = extractFilenameFromRecordingPath()
        // The folder target was already taken above, so when the name is missing the target is
        // dropped, not kept for the next attempt.
        if (capturedName == null) {
            // Without a file name there is nothing to bind the folder to.
            if (targetFolderId != null) {
                Napier.w("Folder $targetFolderId pending but recording file name unknown; note will not be auto-filed")
            }
            return
        }
        // A match skips exactly one capture, because persistedCapture is cleared here and again
        // below, so the same pair on a later recording is captured normally.
        if (targetFolderId != null && persistedCapture == (capturedName to targetFolderId)) {
            // This (name, folder) pair was already persisted; don't capture it again.
            persistedCapture = null
            return
        }
        persistedCapture = null
        folderFilingStore.captureFor(
            capturedName,
            targetFolderId,
            getUserIdUseCase(Unit).getOrNull(),
        )
    }

    private fun recordAudioPermissionNotGranted() {
        setState {
            recordAudioPermissionNotGrantedState(it)
        }
    }

    private fun startRecording(skipScreenRecordingCheck: Boolean = false) {
        // Ignore start requests unless idle, so repeated taps cannot begin a second recording.
        if (!currentState.recordingIdle) {
            return
        }
        // Refresh plan limits so the cap picked for this recording is current.
        planLimitsRepository.refreshInBackground()
        setState { startRecordingMarkStarting(it) }

        // Refuse to start while another app holds the microphone.
        if (microphoneChecker.isMicrophoneInUse()) {
            setState(::startRecordingMicInUse)
            return
        }

        screenModelScope.launch {
            // Without the skip flag nothing is started here; the screen is only asked to request
            // media projection permission.
            if (skipScreenRecordingCheck) {
                if (!audioRecordingManager.hasRequiredPermissions()) {
                    recordAudioPermissionNotGranted()
                } else {
                    val recordingInitiated = audioRecordingManager.startRecording()

                    if (!recordingInitiated) {
                        setEffect { RecordContract.Effect.ShowRecordingCouldNotStart }
                        // Reset so the screen does not stay in its starting state after a failed
                        // start.
                        resetRecordState()
                    } else {
                        startTimer(newRecording = true)
                        setState {
                            it.copy(recordingInProgress = true)
                        }
                    }
                }

            } else {
                if (!audioRecordingManager.hasRequiredPermissions()) {
                    recordAudioPermissionNotGranted()
                    return@launch
                }
                setState {
                    it.copy(requestMediaProjectionPermission = true)
                }
            }
        }
    }

    fun guidedRecordingBottomSheetShown() {
        setState {
            guidedRecordingBottomSheetShownState(it)
        }
    }

    /**
     * @param newRecording true when starting a new recording; otherwise the
     * current cap is kept if there is one.
     */
    private fun startTimer(newRecording: Boolean = false) {
        // A new recording always recomputes the cap, while a resume or interruption restart reuses
        // currentCap. Remaining free minutes become seconds, e.g. 3 minutes gives 180.
        val cap = (if (newRecording) null else currentCap) ?: recordingCapFor(
            planLimitsRepository.current(),
            (currentState.remainingFreeMinutes * 60).toInt(),
            MAX_RECORDING_DURATION_SECONDS_FREE,
            MAX_RECORDING_DURATION_SECONDS_PREMIUM
        )
        currentCap = cap
        val hardStop = hardStopSeconds(cap, MAX_RECORDING_DURATION_SECONDS_PREMIUM)
        // Cancel any running loop first, otherwise two loops would each add a second per tick to
        // the shared counter.
        timerJob?.cancel()
        timerJob = screenModelScope.launch {
            while (isActive) {
                delay(1000)
                // The counter carries across pause, resume and interruption; only stopTimer sets
                // it back to zero.
                timer += 1
                setState {
                    it.copy(
                        recordingTimer = formatElapsedTime(timer, cap)
                    )
                }
                // Stop ticking once the hard limit is reached.
                if (timer >= hardStop) {
                    return@launch
                }
            }
        }
    }

    /**
     * Format a tick's elapsed + cap pair for [RecordContract.State.recordingTimer].
     * Layout differs by cap reason: [CapReason.PRO_FILE] renders as a single bare
     * timer, other caps render as an "elapsed/total" pair.
     */
    private fun formatElapsedTime(elapsed: Long, cap: RecordingCap): String = when {
        cap.reason == CapReason.PRO_FILE -> elapsed.formatTime()
        // Overrun caps are tested before the default branch, so they always use the total-minutes
        // layout even when the cap is short.
        allowsOverrun(cap) -> "${elapsed.formatTotalMinutes()}/${cap.seconds.formatTotalMinutes()}"
        else -> "${elapsed.formatTimeMMSS()}/${cap.seconds.formatTimeMMSS()}"
    }

    private fun resumeRecording() {
        screenModelScope.launch {
            val resumed = audioRecordingManager.resumeRecording()
            if (!resumed) return@launch
            // A resumed take keeps its current cap — see startTimer(false).
            startTimer()
            notesSession.onPausedChanged(false)
            setState {
                it.copy(
                    recordingInProgress = true,
                    recordingPaused = false,
                    recordingIdle = false
                )
            }
        }
    }

    private fun pauseRecording() {
        // Cancelled before the suspending pause call so no tick lands while the manager is
        // pausing.
        timerJob?.cancel()
        notesSession.onPausedChanged(true)
        screenModelScope.launch {
            audioRecordingManager.pauseRecording()
            setState {
                it.copy(
                    recordingInProgress = false,
                    recordingPaused = true,
                    recordingIdle = false
                )
            }
        }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        // Clearing currentCap as well as the counter makes the next startTimer compute a fresh
        // cap.
        timer = 0L
        currentCap = null
        setState {
            stopTimerState(it)
        }
    }

    private fun resetRecordState() {
        setState {
            resetRecordStateUpdate(it)
        }
    }

    // -- OS-forced recording interruption ---------------------------

    /**
     * Collects [AudioRecordingManager.recordingInterruptedFlow] and mirrors it into
     * [RecordContract.State.recordingInterrupted].
     *
     * When an interruption starts, the recording timer is cancelled and
     * [RecordContract.Effect.ShowInterruptedBanner] is emitted. When it ends, the
     * timer is restarted if the recording is in progress and not paused.
     */
    private fun observeRecordingInterruption() {
        audioRecordingManager.recordingInterruptedFlow.onEach { interrupted ->
            val wasInterrupted = currentState.recordingInterrupted
            setState {
                it.copy(recordingInterrupted = interrupted)
            }
            when {
                interrupted && !wasInterrupted -> {
                    Napier.i("RecordViewModel: recording interrupted (OS-level mic steal)")
                    // Freeze the elapsed timer.
                    timerJob?.cancel()
                    // Notify the screen layer so it can show a banner.
                    setEffect { RecordContract.Effect.ShowInterruptedBanner }
                }
                !interrupted && wasInterrupted -> {
                    Napier.i("RecordViewModel: interruption resolved \u2014 capture resumed")
                    // Restart the timer display unless the recording is paused.
                    if (!currentState.recordingPaused && currentState.recordingInProgress) {
                        startTimer()
                    }
                }
            }
        }.launchIn(screenModelScope)
    }

    /**
     * Reacts to [AudioRecordingManager.autoStoppedReasonFlow] and, when a non-
     * [AutoStopReason.NORMAL] stop is signalled, maps it to a user-facing side
     * effect. Dedupe gate suppresses duplicate emission of the same reason until
     * a null reason resets it.
     */
    private fun observeAutoStopReason() {
        audioRecordingManager.autoStoppedReasonFlow.onEach { reason ->
            setState {
                it.copy(autoStopReason = reason)
            }
            when {
                // NORMAL neither shows an effect nor resets lastSeenAutoStopReason, so only a null
                // emission lets the same reason be shown again.
                reason != null && reason != AutoStopReason.NORMAL && reason != lastSeenAutoStopReason -> {
                    lastSeenAutoStopReason = reason
                    Napier.w("RecordViewModel: auto-stop with reason=$reason")
                    setEffect { RecordContract.Effect.ShowAutoStopReason(reason) }
                }
                reason == null -> {
                    lastSeenAutoStopReason = null
                }
            }
        }.launchIn(screenModelScope)
    }
}
