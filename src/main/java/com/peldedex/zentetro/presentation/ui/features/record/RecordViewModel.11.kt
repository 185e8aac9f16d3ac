package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel

class RecordViewModel : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    // Cached folder names by id, used to fill selectedFolderName.
    private var folderNames: Map<Long, String> = emptyMap()

}

/**
 * Only the PermissionState values change; the granted flags are set by the sheet helpers.
 */
private fun RecordContract.State.withPermissionStates(
    notificationPermissionState: PermissionState,
    recordAudioPermissionState: PermissionState,
) = copy(
    notificationPermissionState = notificationPermissionState,
    recordAudioPermissionState = recordAudioPermissionState,
)

private fun RecordContract.State.withAndroidPermissionSheets(
    showNotificationSheet: Boolean,
    showRecordAudioSheet: Boolean,
    notificationPermissionGranted: Boolean,
    recordAudioPermissionGranted: Boolean,
) = copy(
    showNotificationPermissionSheet = showNotificationSheet,
    showRecordAudioPermissionSheet = showRecordAudioSheet,
    notificationPermissionGranted = notificationPermissionGranted,
    recordAudioPermissionGranted = recordAudioPermissionGranted,
)

/**
 * Each iOS helper shows at most one permission sheet, while the Android helper can show both
 * sheets at once.
 */
private fun RecordContract.State.iosNotificationSheetShown(
    notificationPermissionGranted: Boolean,
    recordAudioPermissionGranted: Boolean,
) = copy(
    showNotificationPermissionSheet = true,
    showRecordAudioPermissionSheet = false,
    notificationPermissionGranted = notificationPermissionGranted,
    recordAudioPermissionGranted = recordAudioPermissionGranted,
)

private fun RecordContract.State.iosRecordAudioSheetShown(
    notificationPermissionGranted: Boolean,
    recordAudioPermissionGranted: Boolean,
) = copy(
    showNotificationPermissionSheet = false,
    showRecordAudioPermissionSheet = true,
    notificationPermissionGranted = notificationPermissionGranted,
    recordAudioPermissionGranted = recordAudioPermissionGranted,
)

private fun RecordContract.State.iosPermissionsChecked(
    notificationPermissionGranted: Boolean,
    recordAudioPermissionGranted: Boolean,
) = copy(
    showNotificationPermissionSheet = false,
    showRecordAudioPermissionSheet = false,
    notificationPermissionGranted = notificationPermissionGranted,
    recordAudioPermissionGranted = recordAudioPermissionGranted,
)

private fun RecordContract.State.withSpaceAndMicrophoneStatus(
    isMicrophoneInUse: Boolean,
    haveSpaceToRecord: Boolean,
) = copy(
    isMicrophoneInUse = isMicrophoneInUse,
    haveSpaceToRecord = haveSpaceToRecord,
)

private fun RecordContract.State.sheetMinimised() = copy(
    showRecordingBottomSheet = false,
)

/**
 * A null folderId clears the name, and an id missing from folderNames also leaves the name null.
 */
private fun RecordContract.State.withTargetFolder(
    folderId: Long?,
    folderNames: Map<Long, String>,
) = copy(
    selectedFolderId = folderId,
    selectedFolderName = folderId?.let { folderNames[it] },
)

/**
 * False marks a denial, as distinct from the null that recordStateReset sets.
 */
private fun RecordContract.State.recordAudioPermissionDenied() = copy(
    hasRecordAudioPermission = false,
)

private fun RecordContract.State.recordingStarted() = copy(
    hasRecordAudioPermission = true,
    isStopped = false,
)

private fun RecordContract.State.recordingStartedWithFlags() = copy(
    isMicrophoneInUse = true,
    isStopped = true,
)

private fun RecordContract.State.guidedRecordingBottomSheetShown() = copy(
    showGuidedRecordingBottomSheet = true,
)

/**
 * A null remainingTime means no countdown is set.
 */
private fun RecordContract.State.timerStopped() = copy(
    remainingTime = null,
    isTimerRunning = false,
)

/**
 * Permission and space go back to null rather than false, so they read as not yet checked; the
 * folder, audio-source and timer fields are left untouched.
 */
private fun RecordContract.State.recordStateReset() = copy(
    hasRecordAudioPermission = null,
    haveSpaceToRecord = null,
    isRecording = false,
    isPaused = false,
    isStopped = true,
    elapsedTime = "00:00:00",
    recordingPath = null,
    showRecordingBottomSheet = false,
    elapsedMillis = 0L,
)

/**
 * elapsedTime and elapsedMillis are kept, so the restored recording keeps its elapsed time.
 */
private fun RecordContract.State.recordingStateRestored() = copy(
    isRecording = true,
    isPaused = false,
    isStopped = false,
    showRecordingBottomSheet = true,
)

/**
 * Only secondarySourceId may be null; neither id is checked against audioSources here.
 */
private fun RecordContract.State.withRememberedAudioSources(
    audioSources: List<AudioSource>,
    primarySourceId: String,
    secondarySourceId: String?,
) = copy(
    audioSources = audioSources,
    selectedPrimarySourceId = primarySourceId,
    selectedSecondarySourceId = secondarySourceId,
)
