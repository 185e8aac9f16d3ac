package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.model.AutoStopReason
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.record.notes.CaptureStage
import com.peldedex.zentetro.presentation.ui.features.record.notes.MeetingChipsUi

/**
 * Screen contract: Effect values are one-shot actions, Event values are user or system inputs, and
 * State is the full snapshot the screen renders from.
 */
interface RecordContract {
    //UI Effect
    sealed interface Effect : UiEffect {
        data object NavigateToHomeScreen : Effect
        /**
         * Carries the id of the saved recording so the transcript screen can load it.
         */
        data class NavigateToTranscriptScreen(val recordingId:  Int) : Effect
        /**
         * Declared as a plain object rather than a data object, so its toString is not the type
         * name like the other effects.
         */
        object ShowPaywall: Effect
        /**
         * Starting audio capture needs the app in the foreground, so this asks the UI to come
         * forward before recording begins.
         */
        data object ForegroundRequiredToActivateAudio : Effect

        /** The recording was interrupted and the user returned —
         *  show the "Pick up where you left off" banner. */
        data object ShowInterruptedBanner : Effect

        /** A live recording auto-stopped; carries the reason to surface to the user. */
        data class ShowAutoStopReason(val reason: AutoStopReason) : Effect

        /** Resume the recording that was interrupted. */
        data object ResumeAfterInterruption : Effect

        /** Tells the user the recording is being saved on the device. */
        data object ShowSavedOffline : Effect
    }

    //UI Events
    sealed interface Event : UiEvent {
        data object RecordClicked : Event
        /**
         * Permission results arrive as separate granted and not-granted events instead of one
         * event carrying a Boolean.
         */
        data object RecordAudioPermissionGranted : Event
        data object RecordAudioPermissionNotGranted : Event
        data object SaveRecording : Event
        /**
         * The user acknowledged the low-storage dialog; hasEnoughFreeSpace in State is the flag
         * that check sets.
         */
        data object NotEnoughSpaceDialogConfirmed : Event
        data object PauseRecording : Event
        data object ResumeRecording : Event
        data object DiscardRecording : Event
        /**
         * Re-reads permission status, for example after returning from system settings where the
         * user may have changed it.
         */
        data object CheckPermissions : Event
        data object ShowNotificationPermissionBottomSheet : Event
        data object ShowRecordAudioPermissionBottomSheet : Event
        data object DismissNotificationPermissionBottomSheet : Event
        data object DismissRecordAudioPermissionBottomSheet : Event
        data object RequestNotificationPermission : Event
        data object RequestRecordAudioPermission : Event
        data object DismissRecordingTip : Event
        data object DismissConsentTip : Event
        data object ClearError : Event

        // ── Recording bottom sheet ────────────────────────────────────────────
        data object ShowRecordingSheet : Event
        /** The user picked the folder the recording is filed into. Carries the
         *  chosen label id (null = unfiled). */
        data class SetFileIntoFolder(val labelId: Long?) : Event
        /** The user committed a capture folder. */
        data class SetCaptureFolder(val labelId: Long?) : Event
        /**
         * SetFileIntoFolder and SetCaptureFolder both carry a nullable label id, where null means
         * unfiled, matching targetFolderId in State.
         */
        data object HideRecordingSheet : Event
        data object LoadAudioSources : Event
        /**
         * The primary source id is required, while the secondary may be null, which clears the
         * second input.
         */
        data class SelectPrimarySource(val sourceId: String) : Event
        /**
         * A null id here leaves only the primary source in use.
         */
        data class SelectSecondarySource(val sourceId: String?) : Event

        // ── Screen recording warm-up ──────────────────────────────────────────
        data object DismissScreenRecordingPermissionSheet : Event
        /**
         * Lets recording go ahead with only the primary input when screen-recording permission for
         * meeting audio is not granted.
         */
        data object ContinueWithoutMeetingAudio : Event
        /**
         * Sent after the user comes back from the screen-recording permission step, to try
         * system-audio capture again.
         */
        data object RetryAfterScreenRecordingPermission : Event
        data object OpenScreenRecordingSettings : Event
        data object DismissSystemAudioFailedDialog : Event

        /**
         * The remaining events up to StartRecordingFromNudge close or answer the upgrade and
         * auto-delete prompts.
         */
        data object DismissUpgradePrompt: Event
        /**
         * The enabled flag is the new auto-delete setting chosen from inside the prompt, not a
         * toggle of the current value.
         */
        data class ToggleAutoDeleteFromPrompt(val enabled: Boolean): Event
        data object DismissAutoDeletePrompt: Event
        /**
         * Starts a recording from a nudge, carrying the nudge id, the account
         * the recording links to and an optional auto-stop time.
         */
        data class StartRecordingFromNudge(
            val nudgeId: String,
            val linkedAccountId: String?,
            val autoStopAtEpochMs: Long?,
        ) : Event

        // ── Capture sheet live-notes ──────────────────────────────────────────
        /** The user entered the guided recording flow from a named entry surface. */
        data class ShowRecordingSheetFrom(val source: String) : Event
        /** The notes scratchpad text changed. */
        data class NotesChanged(val text: String) : Event
        /** The user edited the note title. */
        data class TitleChanged(val text: String) : Event
        /** Removes the meeting event chip. */
        data object RemoveEventChip : Event
        /** Discards an accidental start. */
        data object CancelAccidentalStart : Event

        // ── Capture sheet lifecycle ───────────────────────────────────────────
        /** Asks the user to confirm discarding before acting. */
        data object RequestDiscard : Event
        /** Resolves the discard confirm. [keepNotes] = "Discard all notes, keep
         *  recording"; false = "Discard recording". */
        data class ConfirmDiscard(val keepNotes: Boolean) : Event
        /** Closes the discard confirm without acting. */
        data object DismissDiscard : Event
        /** Minimises the sheet while capture keeps running. */
        data object MinimiseSheet : Event
        /** Saves the note. */
        data object SaveNote : Event
        /** Flushes the notes. */
        data object FlushNotes : Event
    }

    //UI State
    data class State(
        val recordingPermissionGranted: Boolean? = null,
        val isMicrophoneInUse: Boolean? = null,
        val hasEnoughFreeSpace: Boolean? = null,
        val recordingInProgress: Boolean = false,
        val recordingPaused: Boolean = false,
        val recordingIdle: Boolean = true,
        val elapsedTime: String = "00:00:00",
        val showNotificationPermissionSheet: Boolean = false,
        val showRecordAudioPermissionSheet: Boolean = false,
        val notificationPermissionGranted: Boolean = false,
        val recordAudioPermissionGranted: Boolean = false,
        val notificationPermissionState: PermissionState? = null,
        val recordAudioPermissionState: PermissionState? = null,
        val isGuidedRecordingBottomSheetShown: Boolean = false,
        val userIsSubscribed: Boolean = false,
        val showRecordingTip: Boolean = false,
        val showConsentTip: Boolean = false,
        val error: String? = null,
        // ── Usage / limits ────────────────────────────────────────────────────
        val totalRecordingDurationMinutes: Double = 0.0,
        val maxFreeRecordingDurationMinutes: Double = 100.0,
        val remainingFreeMinutes: Double = 100.0,
        val limitWarning: String? = null,
        val isOverLimit: Boolean = false,
        // ── Recording bottom sheet ────────────────────────────────────────────
        val showRecordingBottomSheet: Boolean = false,
        val availableAudioSources: List<AudioInputSource> = emptyList(),
        val selectedPrimarySourceId: String? = null,
        val selectedSecondarySourceId: String? = null,
        // ── Screen recording warm-up ──────────────────────────────────────────
        val showScreenRecordingPermissionSheet: Boolean = false,
        /** Shows the dialog for a failed system-audio capture. */
        val showSystemAudioFailedDialog: Boolean = false,
        val featureAccessResult: FeatureAccessResult? = null,
        val showAutoDeletePrompt: Boolean = false,
        /** Current mic amplitude for the recording visualisation. */
        val audioAmplitude: Float = 0f,
        /**
         * Intent carried from the nudge that launched the sheet; null for
         * user-initiated recordings.
         *
         *  - [prefillAccountId]: the account this recording links to.
         *  - [originNudgeId]: the nudge this recording answered.
         */
        val prefillAccountId: String? = null,
        val originNudgeId: String? = null,
        /**
         * True when a recording was interrupted by the system. Drives the
         * "Pick up where you left off" banner.
         */
        val recordingInterrupted: Boolean = false,
        /**
         * Why the recording auto-stopped, or null for a user-initiated stop.
         */
        val autoStopReason: AutoStopReason? = null,
        /**
         * Recording sheet sub-flags.
         */
        val sheetFlags: RecordingSheetFlags = RecordingSheetFlags(),
        /** Elapsed seconds of the in-progress take. */
        val recordedSeconds: Long = 0L,
        /** Current capture stage. */
        val captureStage: CaptureStage = CaptureStage.CONSENT,
        /** Live notes text. */
        val notesText: String = "",
        /**
         * The note title.
         */
        val noteTitle: String = "",
        /**
         * Where [noteTitle] came from.
         */
        val titleSource: String? = null,
        /**
         * The meeting chips shown during capture (null when empty).
         */
        val meetingChips: MeetingChipsUi? = null,
        /* The discard confirm surface is open. */
        val showDiscardConfirm: Boolean = false,
        /* The lock hint is showing. */
        val showLockHint: Boolean = false,
        /* A save is in flight. */
        val isSaving: Boolean = false,
        /**
         * Whether the notes editor can be shown.
         */
        val notesEditorAvailable: Boolean = false,
        /** The folder the take is routed to on save. null = unfiled. */
        val targetFolderId: Long? = null,
        /** Display name of the folder the take is routed to on save. */
        val targetFolderName: String? = null,
        /** The notification permission cannot be asked for again on this platform. */
        val notificationPermissionUnavailable: Boolean = false,
        /** A recording service (foreground capture) is running for the take. */
        val isRecordingServiceStarted: Boolean = false,
        /** Path of the take's audio file, null when none. */
        val recordingPath: String? = null,
        /** Seconds left on a countdown, null when none is set. */
        val remainingTime: Long? = null,
        val isTimerRunning: Boolean = false,
    ) : UiState
}
