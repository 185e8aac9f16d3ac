package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.Effect
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.Event
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.State
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message

/**
 * Every event maps to its own handler, so the function count grows with the contract.
 */
@Suppress("TooManyFunctions")
class RecordViewModel(
    private val audioRecordingManager: AudioRecordingManager,
    private val permissionsService: PermissionsService,
    private val preferencesRepository: UserPreferencesRepository,
    private val completeTip: CompleteTipUseCase,
) : BaseViewModel<Event, State, Effect>() {
    /** The surface the sheet was opened from. */
    private var sheetSource: String = ""

    /** Notes composer session shown in the recording sheet. */
    private val notesSession =
        TakingNotesSession(
            scope = screenModelScope,
            audioRecordingManager = audioRecordingManager,
            tierChecker = { Result.success(true) },
            networkChecker = { true },
            updateState = { reducer -> setState { reducer() } },
            emitEffect = { eff -> setEffect { eff } },
            onCleared = {
                setState { clearComposerOnSaved(it) }
                refreshTargetFolder()
            },
        )

    /** Latches the sheet's target folder. */
    private val folderTarget =
        FolderTargetLatch(
            scope = screenModelScope,
            roomExists = { id -> runCatching { checkIfRoomExists(id, isPodcastRoom = false) }.getOrDefault(false) },
            updateState = { reducer -> setState { reducer() } },
        )

    override fun handleEvent(event: Event) {
        when (event) {
            // A direct tap is not from the sheet; the sheet's own path passes fromSheet = true.
            Event.RecordClicked -> requestRecordingStart(fromSheet = false)

            Event.RecordAudioPermissionGranted -> startRecording()

            Event.RecordAudioPermissionNotGranted -> recordAudioPermissionNotGranted()

            Event.SaveRecording -> saveRecording(fromSheet = false)

            Event.NotEnoughSpaceDialogConfirmed -> setEffect { Effect.NavigateToHomeScreen }

            Event.PauseRecording -> pauseRecording()

            Event.ResumeRecording -> resumeRecording()

            Event.DiscardRecording -> discardRecording()

            Event.ShowNotificationPermissionBottomSheet ->
                setState {
                    showNotificationPermissionSheet(it)
                }

            Event.ShowRecordAudioPermissionBottomSheet ->
                setState {
                    showRecordAudioPermissionSheet(it)
                }

            Event.RequestNotificationPermission ->
                screenModelScope.launch {
                    permissionsService.providePermission(Permission.POST_NOTIFICATIONS)
                    // On iOS the notification sheet is closed and the permission marked
                    // unavailable rather than re-checked; other platforms re-read permission state
                    // after the request returns.
                    if (getPlatform().os == AppPlatform.IOS) {
                        setState {
                            it.copy(
                                showNotificationPermissionBottomSheet = false,
                                notificationPermissionUnavailable = true,
                            )
                        }
                    } else {
                        checkAppPermissions()
                    }
                }

            Event.RequestRecordAudioPermission ->
                screenModelScope.launch {
                    // Permission state is re-read after the request, so the UI reflects the user's
                    // answer.
                    permissionsService.providePermission(Permission.RECORD_AUDIO)
                    checkAppPermissions()
                }

            Event.DismissNotificationPermissionBottomSheet ->
                setState {
                    dismissNotificationPermissionSheet(it)
                }

            Event.DismissRecordAudioPermissionBottomSheet ->
                setState {
                    dismissRecordAudioPermissionSheet(it)
                }

            Event.CheckPermissions -> checkAppPermissions()

            Event.DismissRecordingTip -> dismissRecordingTip()

            Event.DismissConsentTip -> dismissConsentTip()

            Event.ClearError ->
                setState {
                    clearError(it)
                }

            Event.ShowRecordingSheet -> {
                // Tip completion runs in its own coroutine, so showing the sheet never waits on
                // it.
                screenModelScope.launch { completeTip(TipId.HOME_RECORD) }
                logSheetShown()
                setState { showRecordingSheetState(it) }
                // Recording start is requested right after the sheet state is set, so opening the
                // sheet also begins a recording attempt.
                requestRecordingStart(fromSheet = true)
            }

            Event.HideRecordingSheet -> minimiseSheet()

            is Event.SetFileIntoFolder -> {
                // The pending folder is latched against the idle state as it is at this moment,
                // before the target folder is refreshed.
                folderTarget.setPending(event.labelId, getCurrentState().recordingIdle)
                refreshTargetFolder()
            }

            is Event.SetCaptureFolder -> setCaptureFolder(event.labelId)

            is Event.ShowRecordingSheetFrom -> {
                // Remember the origin and reuse the normal show path only when the sheet should open.
                if (
                    recordDeeplinkShouldOpenSheet(
                        source = event.source,
                        sheetAlreadyShowing = getCurrentState().recordingIdle,
                        isStarting = audioRecordingManager.isRecordingFlow.value,
                    )
                ) {
                    // The origin is stored before re-dispatching, so it is already set when the
                    // shared show path runs.
                    sheetSource = event.source
                    // Recursive dispatch keeps a single show path for direct and deep-linked
                    // opens.
                    handleEvent(Event.ShowRecordingSheet)
                }
            }

            // Composer events route straight to the notes session.
            is Event.NotesChanged -> notesSession.onNotesChanged(event.text)
            is Event.TitleChanged -> notesSession.onTitleChanged(event.text)
            Event.RemoveEventChip -> notesSession.onRemoveEventChip()

            Event.CancelAccidentalStart -> {
                // An active notes session owns cancellation; without one, this falls back to a
                // plain discard.
                if (notesSession.isActive) {
                    screenModelScope.launch { notesSession.onCancelAccidentalStart() }
                } else {
                    discardRecording()
                }
            }

            Event.RequestDiscard -> notesSession.onRequestDiscard()
            is Event.ConfirmDiscard -> {
                // With an active notes session, the session decides whether to keep notes; the
                // error is shown only when it reports the discard as not handled.
                if (notesSession.isActive) {
                    screenModelScope.launch {
                        val handled = notesSession.onConfirmDiscard(event.keepNotes)
                        // The discard did not go through: surface a generic error.
                        if (!handled) {
                            setState {
                                it.copy(error = getStringOutsideComposable(Res.string.error_generic_message))
                            }
                        }
                    }
                } else {
                    // The discard dialog is closed before the recording is dropped, so no dialog
                    // is left open.
                    notesSession.onDismissDiscard()
                    discardRecording()
                }
            }
            Event.DismissDiscard -> notesSession.onDismissDiscard()

            Event.MinimiseSheet -> minimiseSheet()
            // Same save path as SaveRecording, but flagged as coming from the sheet.
            Event.SaveNote -> saveRecording(fromSheet = true)
            Event.FlushNotes -> notesSession.flush()

            Event.LoadAudioSources -> loadAudioSourcesIfDesktop()

            is Event.SelectPrimarySource -> {
                // The selection shows in state at once, and the preference is saved in the
                // background.
                setState { selectPrimarySourceState(event, it) }
                screenModelScope.launch {
                    preferencesRepository.setDesktopPrimaryAudioSource(event.sourceId)
                }
            }

            is Event.SelectSecondarySource -> {
                setState { selectSecondarySourceState(event, it) }
                screenModelScope.launch {
                    preferencesRepository.setDesktopSecondaryAudioSource(event.sourceId)
                }
            }

            Event.DismissScreenRecordingPermissionSheet ->
                setState {
                    dismissScreenRecordingPermissionSheetState(it)
                }

            Event.OpenScreenRecordingSettings ->
                screenModelScope.launch {
                    permissionsService.providePermission(Permission.SCREEN_RECORDING)
                }

            Event.DismissSystemAudioFailedDialog ->
                setState {
                    dismissSystemAudioFailedDialogState(it)
                }

            Event.DismissUpgradePrompt ->
                setState {
                    dismissUpgradePromptState(it)
                }

            is Event.ToggleAutoDeleteFromPrompt -> toggleAutoDeleteFromPrompt(event.enabled)
            Event.DismissAutoDeletePrompt -> dismissAutoDeletePrompt()
            is Event.StartRecordingFromNudge -> handleStartRecordingFromNudge(event)

            Event.RetryAfterScreenRecordingPermission -> {
                setState { retryAfterScreenRecordingPermissionState(it) }
                // Retry state is reset before recording starts again, so the new attempt begins
                // from a cleared state.
                startRecording()
            }

            Event.ContinueWithoutMeetingAudio -> {
                // Clear the saved secondary source, then start recording again.
                screenModelScope.launch { preferencesRepository.setDesktopSecondaryAudioSource(null) }
                setState { continueWithoutMeetingAudioState(it) }
                // This restarts through the same path as a user tap, including its permission
                // handling.
                handleEvent(Event.RecordClicked)
            }
        }
    }
}
