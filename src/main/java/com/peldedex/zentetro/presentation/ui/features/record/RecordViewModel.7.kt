package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.availableAudioInputSources
import com.peldedex.zentetro.platform.record.resolvePrimaryAudioSource
import com.peldedex.zentetro.platform.record.resolveSecondaryAudioSource
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.text.substringAfterLast

class RecordViewModel(
    private val audioRecordingManager: AudioRecordingManager,
    private val permissionsService: PermissionsService,
    private val preferencesRepository: UserPreferencesRepository,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    private var timerJob: Job? = null
    private var finishing = false
    private var timer: Long = 0L

    private var recordingNameAbsolutePath: String? = null
    private val notesSession: TakingNotesSession =
        TakingNotesSession(
            audioRecordingManager = audioRecordingManager,
            showEphemeralMessage = { message -> showEphemeralMessage(message) },
        )

    private fun observeExternalPause() {
        audioRecordingManager
            .isPausedFlow()
            .onEach { paused ->
                if (finishing) return@onEach
                when (
                    externalPauseTransition(
                        paused = paused,
                        isRecording = audioRecordingManager.isRecordingFlow().value,
                        state = currentState,
                    )
                ) {
                    ExternalPauseAction.PauseUi -> {
                        // The timer is cancelled so the elapsed time does not count while paused.
                        timerJob?.cancel()
                        notesSession.onPausedChanged(true)
                        setState {
                            copy(
                                recordingInProgress = false,
                                recordingPaused = true,
                                recordingStopped = false,
                            )
                        }
                    }
                    ExternalPauseAction.ResumeUi -> {
                        // When the recording is marked interrupted, the timer is left stopped even
                        // though the UI returns to in-progress.
                        if (!currentState.recordingInterrupted) {
                            startTimer()
                        }
                        notesSession.onPausedChanged(false)
                        setState {
                            copy(recordingPaused = false, recordingInProgress = true)
                        }
                    }
                    ExternalPauseAction.None -> Unit
                }
            }.launchIn(screenModelScope)
    }

    /**
     * Keeps external stop events aligned with the screen state.
     * For normal recordings this finalizes the saved-file result. While a notes session is
     * active, the stop is delegated to [notesSession]. A recording that is already running
     * when the screen opens is restored into the UI state.
     */
    private fun observeExternalStop() {
        audioRecordingManager
            .isRecordingFlow()
            .onEach { active ->
                if (externalStopShouldFinalise(active, finishing, currentState)) {
                    Napier.i("RecordViewModel: external stop detected — finalizing UI state")
                    if (notesSession.isActive()) {
                        // The elapsed seconds and sheet visibility are captured before the flag is
                        // raised, so the notes session gets the values as they were at the moment
                        // of the stop.
                        val seconds = timer
                        val sheetVisible = currentState.showRecordingBottomSheet
                        // The flag is raised around the delegated stop so that pause events
                        // emitted meanwhile are dropped by observeExternalPause instead of
                        // flipping the UI back to paused.
                        finishing = true
                        try {
                            notesSession.onExternalStop(seconds, sheetVisible)
                        } finally {
                            finishing = false
                        }
                        return@onEach
                    }
                    finishSavedRecording(timer)
                    return@onEach
                }
                // An active recording with a UI that is neither in progress nor paused means the
                // recording began before this screen observed it.
                if (active && !currentState.recordingInProgress && !currentState.recordingPaused) {
                    Napier.i("RecordViewModel: observed in-flight recording at screen open — restoring UI state")
                    setState {
                        copy(
                            isRecordingServiceStarted = true,
                            recordingInProgress = true,
                            recordingPaused = false,
                            recordingStopped = false,
                            showRecordingBottomSheet = true,
                        )
                    }
                    startTimer()
                }
            }.launchIn(screenModelScope)
    }

    /**
     * Restores recording state if the user navigated away and came back mid-recording.
     */
    private fun restoreRecordingStateIfNeeded() {
        // When nothing is recording, the state and the timer are left untouched.
        if (!audioRecordingManager.isRecording()) return
        Napier.i("RecordViewModel: restoring in-progress recording state")
        setState {
            copy(
                isRecordingServiceStarted = true,
                recordingInProgress = true,
            )
        }
        startTimer()
    }

    private fun loadAudioSourcesIfDesktop() {
        // On other platforms the available sources in the state stay as they are.
        if (platform.os != AppPlatform.DESKTOP) return
        screenModelScope.launch {
            val sources = loadDesktopAudioSources()
            setState {
                copy(availableAudioSources = sources)
            }
        }
    }

    /**
     * Applies the remembered desktop primary and secondary audio sources.
     * System audio only counts as available for the secondary source when a system-audio
     * source is listed and the screen-recording permission is GRANTED.
     */
    private suspend fun applyRememberedAudioSources() {
        if (platform.os != AppPlatform.DESKTOP) return
        val sources = loadDesktopAudioSources()
        val saved = preferencesRepository.desktopSecondaryAudioSource()
        val systemAudioAvailable = sources.any { it.isSystemAudio }
        // The permission is checked only when a system-audio source is listed; with none listed,
        // this is false without querying the permission.
        val screenPermitted =
            systemAudioAvailable &&
                permissionsService.checkPermission(Permission.SCREEN_RECORDING) == PermissionState.GRANTED
        val secondary =
            resolveSecondaryAudioSource(
                preferenceId = saved,
                sources = sources,
                systemAudioAvailable = screenPermitted,
            )
        // The primary source depends only on its saved preference and the listed sources, never on
        // the screen-recording permission.
        val primary =
            resolvePrimaryAudioSource(
                preferenceId = preferencesRepository.desktopPrimaryAudioSource(),
                sources = sources,
            )
        setState {
            copy(
                availableAudioSources = sources,
                selectedSecondaryAudioSourceId = secondary,
                selectedAudioSourceId = primary,
            )
        }
    }

    private fun loadDesktopAudioSources(): List<AudioInputSource> =
        availableAudioInputSources

    /**
     * Only "/" is treated as a separator, so "/a/b/rec.m4a" gives "rec.m4a", and a path with no
     * "/" is returned whole.
     */
    private fun extractFilenameFromRecordingPath(): String? =
        recordingNameAbsolutePath?.substringAfterLast("/")
}
