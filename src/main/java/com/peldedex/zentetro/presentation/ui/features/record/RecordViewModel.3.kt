package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.MicrophoneChecker
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message

class RecordViewModel(
    val audioRecordingManager: AudioRecordingManager,
    private val microphoneChecker: MicrophoneChecker,
    val permissionsService: PermissionsService,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    val notesSession: TakingNotesSession,
    val folderTarget: FolderTargetLatch,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {
    var finishing = false
    var timer: Long = 0L

    private fun requestRecordingStart(hideSheetOnFeatureDenied: Boolean) {
        screenModelScope.launch {
            // Both the screen state and the manager are checked so that a repeated start request
            // is dropped.
            if (!currentState.recordingIdle) return@launch
            if (audioRecordingManager.isRecording()) return@launch
            applyRememberedAudioSources()
            runRecordingPreflight(hideSheetOnFeatureDenied)
        }
    }

    private suspend fun runRecordingPreflight(hideSheetOnFeatureDenied: Boolean) {
        val accessResult = checkFeatureAccessUseCase(FeatureGate.StartRecording())
            .getOrDefault(FeatureAccessResult.Allowed)
        if (accessResult is FeatureAccessResult.Allowed) {
            checkSpaceAndMicrophoneStatus()
        } else {
            // When access is denied, the pending folder target is dropped and the target folder is
            // reloaded before the denial state is shown.
            folderTarget.clearPending()
            refreshTargetFolder()
            setState { recordingPreflightState(hideSheetOnFeatureDenied, accessResult, this) }
        }
    }

    private fun checkAppPermissions() {
        val notificationPermissionState = permissionsService.checkPermission(Permission.POST_NOTIFICATIONS)
        val recordAudioPermissionState = permissionsService.checkPermission(Permission.RECORD_AUDIO)
        setState { permissionsState(notificationPermissionState, recordAudioPermissionState, this) }
        if (platform.os == AppPlatform.IOS) {
            checkAppPermissionsIos()
        } else {
            checkAppPermissionsAndroid()
        }
    }

    private fun checkAppPermissionsAndroid() {
        val notificationGranted = permissionsService.checkPermission(Permission.POST_NOTIFICATIONS) == PermissionState.GRANTED
        val recordAudioGranted = permissionsService.checkPermission(Permission.RECORD_AUDIO) == PermissionState.GRANTED
        val (showNotificationPermissionSheet, showRecordAudioPermissionSheet) =
            when {
                // The microphone sheet takes priority. The notification sheet appears only once
                // microphone access is granted.
                !notificationGranted && !recordAudioGranted -> false to true
                !notificationGranted && recordAudioGranted -> true to false
                notificationGranted && !recordAudioGranted -> false to true
                notificationGranted && recordAudioGranted -> false to false
                else -> false to false
            }
        setState {
            androidPermissionsState(
                showNotificationPermissionSheet,
                showRecordAudioPermissionSheet,
                notificationGranted,
                recordAudioGranted,
                this,
            )
        }
        // On Android, recording starts only when both permissions are granted. On iOS, microphone
        // access alone is enough.
        if (notificationGranted && recordAudioGranted) {
            startRecording()
        }
    }

    private fun checkAppPermissionsIos() {
        val notificationGranted = permissionsService.checkPermission(Permission.POST_NOTIFICATIONS) == PermissionState.GRANTED
        val recordAudioGranted = permissionsService.checkPermission(Permission.RECORD_AUDIO) == PermissionState.GRANTED

        when {
            !notificationGranted && !recordAudioGranted -> setState { iosNoPermissionsState(notificationGranted, recordAudioGranted, this) }
            !recordAudioGranted -> setState { iosMicrophoneDeniedState(notificationGranted, recordAudioGranted, this) }
            recordAudioGranted -> {
                setState { iosMicrophoneGrantedState(notificationGranted, recordAudioGranted, this) }
                startRecording()
            }
        }
    }

    private fun checkSpaceAndMicrophoneStatus() {
        // Idle is checked again because this runs after the suspending access check.
        if (!currentState.recordingIdle) return
        val freeSpace = audioRecordingManager.hasEnoughFreeSpace()
        val isMicrophoneInUse = microphoneChecker.isMicrophoneInUse()
        Napier.d { "hasEnoughFreeSpace: $freeSpace" }
        Napier.d { "isMicrophoneInUse: $isMicrophoneInUse" }
        setState { spaceAndMicrophoneState(isMicrophoneInUse, freeSpace, this) }
        checkAppPermissions()
    }

    fun saveRecording(openNote: Boolean = false) {
        Napier.i("Stopping recording")
        // The timer is read now so the saved duration matches the moment stop was requested, not
        // when the coroutine runs.
        val recordedSeconds = timer

        if (notesSession.isActive()) {
            // Ignore further stop requests while a save is already running
            if (finishing) return
            finishing = true
            screenModelScope.launch {
                try {
                    notesSession.save(recordedSeconds, openNote)
                } catch (e: CancellationException) {
                    // Reset so a later stop can try again, then rethrow so cancellation still
                    // reaches the scope.
                    finishing = false
                    throw e
                } catch (e: Exception) {
                    // Reset on failure so the user can retry the save after seeing the error.
                    finishing = false
                    Napier.e("RecordViewModel: saving the note failed", e)
                    setState { copy(errorMessage = getStringOutsideComposable(Res.string.error_generic_message)) }
                }
            }
            return
        }

        // Only a stop that opens the note is dropped while finishing is set.
        if (openNote && finishing) return
        finishing = true

        // The file name is read before the recording is stopped.
        val fileName = if (openNote) extractFilenameFromRecordingPath() else null
        screenModelScope.launch {
            try {
                audioRecordingManager.stopRecording()
            } catch (e: Exception) {
                // Reset so a stop that failed can be retried, then rethrow.
                finishing = false
                throw e
            }
            // Home navigation is skipped when the note is opened, so only one navigation happens.
            finishSavedRecording(recordedSeconds, navigateHome = !openNote)
            if (openNote) openSavedNote(fileName)
        }
    }
}
