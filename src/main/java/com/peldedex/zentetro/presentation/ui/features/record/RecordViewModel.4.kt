package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logGuidedTranscriptionComplete
import com.peldedex.zentetro.analytics.logNotesMinimised
import com.peldedex.zentetro.analytics.logNotesRestored
import com.peldedex.zentetro.analytics.logNotesSheetOpened
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.usage.RecordingCap
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.model.usage.chargedSeconds
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.RecordingFinishSignal
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import kotlinx.coroutines.launch

class RecordViewModel(
    private val audioRecordingManager: AudioRecordingManager,
    private val preferencesRepository: UserPreferencesRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider,
    private val folderFilingStore: FolderFilingStore,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    /**
     * Recording-entitlement cap, read by [finishSavedRecording] so it charges only the
     * plan-entitled portion of the recording. Null means the full recorded duration
     * is debited.
     */
    private var currentCap: RecordingCap? = null

    /**
     * True while a recording is being finished, or while a live notes session is
     * being discarded.
     */
    private var finishing: Boolean = false

    /** Where the notes sheet was opened from, logged when it opens. */
    private var sheetSource: String = "home"

    /** Notes taken during this recording. */
    private val notesSession = TakingNotesSession()

    /** Folder target chosen for the next recording. */
    private val folderTarget = FolderTargetLatch()

    /** Persisted capture handle paired with its recorded seconds; cleared on discard. */
    private var persistedCapture: Pair<String, Long>? = null

    /** Collapses the recording sheet; a live recording keeps its notes. */
    private fun minimiseSheet() {
        if (currentState.recordingIdle) {
            // While idle, minimising drops the pending folder target.
            folderTarget.clearAll()
            // Refreshed after clearing so the shown target folder matches the emptied latch.
            refreshTargetFolder()
        }
        // Minimising a live recording's sheet saves the notes taken so far.
        if (sheetV2 && !currentState.recordingIdle && currentState.showRecordingBottomSheet) {
            analyticsHelper.logNotesMinimised()
            notesSession.flush()
        }
        // Hidden last, because the flush check above reads the sheet as still showing.
        setState { copy(showRecordingBottomSheet = false) }
    }

    /**
     * Fires the notes-sheet `opened` / `restored` event. A no-op while the sheet is
     * already showing, so only the not-shown → shown transition logs.
     */
    private fun logSheetShown() {
        if (!sheetV2 || currentState.showRecordingBottomSheet) return
        if (currentState.recordingIdle) {
            analyticsHelper.logNotesSheetOpened(sheetSource)
        } else {
            analyticsHelper.logNotesRestored()
        }
        // Reset after each log, so a non-default source applies to one opening only.
        sheetSource = "home"
    }

    /**
     * Finishes a saved recording: tears the recording state down, marks the guided
     * recording as shown, charges the recorded minutes (capped by the plan) and
     * optionally navigates home.
     */
    suspend fun finishSavedRecording(recordedSeconds: Long, navigateHome: Boolean = true) {
        try {
            finishing = true
            // Snapshotted before the teardown below, so the charge uses the cap as it stood when
            // finishing began.
            val capInForce = currentCap
            try {
                stopTimer()
                // Capture the meeting context and target folder before the state reset.
                captureMeetingContextForUpload()
                captureFolderForUpload()
                resetRecordState()
            } finally {
                // Cleared in finally so a throw during teardown never leaves the flag latched.
                finishing = false
            }

            val guidedShown = preferencesRepository.guidedRecordingShown()
            // Only the first finished recording sets the flag and logs guided completion; later
            // ones skip both.
            if (!guidedShown) {
                preferencesRepository.setGuidedRecordingShown()
                analyticsHelper.logGuidedTranscriptionComplete()
            }
            // A zero or negative duration charges nothing.
            if (recordedSeconds > 0) {
                // Without a cap the whole recorded duration is charged; with one, only the seconds
                // `chargedSeconds` returns for it.
                val chargedSeconds = capInForce?.let { chargedSeconds(it, recordedSeconds) } ?: recordedSeconds
                // Fractional minutes, not rounded: 90 charged seconds debit 1.5 minutes.
                val minutes = chargedSeconds / 60.0
                consumeUsageUseCase(
                    UsageCounterType.RECORDING_MINUTES to minutes,
                )
            }
            if (navigateHome) setEffect { RecordContract.Effect.NavigateToHomeScreen }
        } finally {
            // In the outer finally so the signal completes on every exit, even if the preference
            // write or the usage charge throws.
            RecordingFinishSignal.shared.complete()
        }
    }

    private fun discardRecording() {
        // Runs in the screen scope, so this returns before the recording is actually discarded.
        screenModelScope.launch {
            // Only a live notes session marks the discard as in flight.
            val hadLiveSession = notesSession.isActive()
            if (hadLiveSession) finishing = true
            try {
                discardRecordingNow()
                notesSession.abandon()
            } finally {
                // Unlatch on every exit, including a discardRecordingNow throw.
                if (hadLiveSession) finishing = false
            }
        }
    }

    /**
     * Deletes the current recording together with its pending folder filing, resets
     * the recording state and navigates home.
     */
    suspend fun discardRecordingNow() {
        // A discard deletes the file, so its pending filing goes with it.
        extractFilenameFromRecordingPath()?.let { file ->
            runCatching {
                // Wrapped so a failure here, or a missing user id passed as null, never blocks the
                // discard itself.
                folderFilingStore.consumeFor(file, getUserIdUseCase(Unit).getOrNull())
            }
        }
        persistedCapture = null
        audioRecordingManager.discardRecording()
        stopTimer()
        // The discarded meeting must not arm the next recording's meeting upload.
        meetingRecordingContextProvider.clear()
        folderTarget.clearAll()
        refreshTargetFolder()
        resetRecordState()
        setEffect { RecordContract.Effect.NavigateToHomeScreen }
    }
}
