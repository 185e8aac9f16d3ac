package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.record.configurePrimaryAudioSource
import com.peldedex.zentetro.platform.record.configureSecondaryAudioSource
import com.peldedex.zentetro.platform.record.utils.generateRecordingName
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.record_error_start_failed
import zentetro.composeapp.generated.resources.record_error_user_not_authenticated

/**
 * Body of the start-recording coroutine. Each early exit leaves showRecordingBottomSheet set so
 * the sheet stays open, and any exception is turned into error instead of escaping the
 * launch.
 */
internal class RecordViewModelStartRecordingClosure3(
    private val skipScreenRecordingCheck: Boolean,
    private val viewModel: RecordViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            try {
                // System audio capture on desktop needs the Screen Recording permission.
                // If it isn't granted, show the permission sheet and stop.
                if (!skipScreenRecordingCheck &&
                    getPlatform().os == AppPlatform.DESKTOP &&
                    currentState.selectedSecondarySourceId == "system_audio"
                ) {
                    // Checked only when skipScreenRecordingCheck is false, so a caller that has
                    // just handled the permission sheet can start without being sent back to it.
                    val screenRecordingGranted = permissionsService
                        .checkPermission(Permission.SCREEN_RECORDING) == PermissionState.GRANTED
                    Napier.d("RecordViewModel: screenRecordingGranted - $screenRecordingGranted")
                    if (!screenRecordingGranted) {
                        Napier.i("RecordViewModel: Screen Recording not granted — showing permission sheet")
                        setState {
                            it.copy(
                                showRecordingBottomSheet = true,
                                showScreenRecordingPermissionSheet = true,
                            )
                        }
                        return
                    }
                }

                // Get the current user ID
                val userIdResult = getUserIdUseCase(Unit)

                // Extract the actual user ID string
                val userId = userIdResult.getOrNull()
                // A failed lookup and a missing user take the same path; the cause, if any, goes
                // only to the log.
                if (userId == null) {
                    Napier.e(
                        "User ID is not available, cannot start recording",
                        userIdResult.exceptionOrNull()
                    )
                    setState {
                        it.copy(
                            showRecordingBottomSheet = true,
                            error = getStringOutsideComposable(Res.string.record_error_user_not_authenticated)
                        )
                    }
                    return
                }

                // Generate the recording path
                recordingNameAbsolutePath =
                    generateRecordingName(audioRecordingManager.folderPath)
                // No path means there is nowhere to write, so nothing is configured or started and
                // the sheet stays open without an error text.
                if (recordingNameAbsolutePath == null) {
                    setState { it.copy(showRecordingBottomSheet = true) }
                    return
                }

                // Configure both primary and secondary audio sources
                configurePrimaryAudioSource(audioRecordingManager, currentState.selectedPrimarySourceId)
                // Sources are set before startRecording so the recording opens with the chosen
                // inputs.
                configureSecondaryAudioSource(audioRecordingManager, currentState.selectedSecondarySourceId)

                // Show a dialog when system audio is lost mid-recording.
                audioRecordingManager.setOnSystemAudioLost {
                    Napier.w("RecordViewModel: system audio lost mid-recording — showing dialog")
                    setState { it.copy(showSystemAudioFailedDialog = true) }
                }

                // Start recording
                audioRecordingManager.startRecording(recordingNameAbsolutePath!!)

                // Resolve the notes target folder once the recording has started.
                folderTarget.begin()
                // Runs only after startRecording returned, so a start that throws never resolves a
                // notes folder.
                refreshTargetFolder()

                // Whether the guided recording hint has already been shown.
                val guidedShown = preferencesRepository.guidedRecordingShown()

                // The timer starts before recordingInProgress is set in state, so the elapsed time counts
                // from the moment recording began.
                startTimer(true)

                // Seed the notes session from the recording's filename.
                if (sheetV2) {
                    // With no filename the notes session is simply not begun; recording still goes
                    // on.
                    val filename = extractFilenameFromRecordingPath()
                    if (filename != null) {
                        notesSession.begin(filename, folderTarget.current())
                    }
                }
                // Remember which folder (if any) this capture goes into.
                folderTarget.current()?.let { persistCaptureFolder(it) }

                // Capture can fail to come up even though the source was chosen; in that case the
                // lost-audio dialog is shown at once, not left to the mid-recording callback.
                val systemAudioFailed =
                    currentState.selectedSecondarySourceId == "system_audio" &&
                        !audioRecordingManager.isSystemAudioCaptureActive
                setState {
                    it.copy(
                        recordingInProgress = true,
                        isGuidedRecordingBottomSheetShown = guidedShown,
                        error = null,
                        showSystemAudioFailedDialog = systemAudioFailed,
                    )
                }
            } catch (e: Exception) {
                // An empty message still fills the error text, so the user always sees a failure.
                Napier.e("Error starting recording: ${e.message}")
                setState {
                    it.copy(
                        showRecordingBottomSheet = true,
                        error = getStringOutsideComposable(
                            Res.string.record_error_start_failed, e.message ?: ""
                        )
                    )
                }
            }
        }
    }
}
