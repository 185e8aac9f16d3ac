/*
 * Runs the recording screen. It turns UI events into permission checks, plan-access checks, start,
 * pause, resume, stop and discard calls on AudioRecordingManager, plus folder filing, and folds
 * each result back into RecordContract.State or a one-shot effect. The init block starts
 * collectors on the folder list, notes session, subscription, remote-config table, usage counter,
 * amplitude, meeting context and the manager's recording, pause, interruption and auto-stop flows,
 * so changes made outside the screen reach the state as well as taps do. A start passes through
 * requestRecordingStart, runRecordingPreflight, checkSpaceAndMicrophoneStatus and
 * checkAppPermissions before startRecording. A stop reaches finishSavedRecording through
 * saveRecording or the external-stop collector. The finishing flag, timer, currentCap and
 * recordingNameAbsolutePath are shared across these paths, and while a notes session is active
 * most stop and discard work is handed to it.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logGuidedTranscriptionComplete
import com.peldedex.zentetro.analytics.logNotesMinimised
import com.peldedex.zentetro.analytics.logNotesRestored
import com.peldedex.zentetro.analytics.logNotesSheetOpened
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.AppRemoteConfig as DomainAppRemoteConfig
import com.peldedex.zentetro.domain.model.AutoStopReason
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.usage.CapReason
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.RecordingCap
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.model.usage.allowsOverrun
import com.peldedex.zentetro.domain.model.usage.chargedSeconds
import com.peldedex.zentetro.domain.model.usage.hardStopSeconds
import com.peldedex.zentetro.domain.model.usage.recordingCapFor
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.calendar.GetCurrentCalendarEventUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.domain.usecase.features.record.KeepNotesAsTextNoteUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.MicrophoneChecker
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.RecordingFinishSignal
import com.peldedex.zentetro.platform.record.getAvailableAudioInputSources
import com.peldedex.zentetro.platform.record.resolvePrimaryAudioSource
import com.peldedex.zentetro.platform.record.resolveSecondaryAudioSource
import com.peldedex.zentetro.platform.record.utils.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotices
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.Effect
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.Event
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract.State
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import com.peldedex.zentetro.presentation.ui.features.record.utils.formatTime
import com.peldedex.zentetro.presentation.ui.features.record.utils.formatTimeMMSS
import com.peldedex.zentetro.presentation.ui.features.record.utils.formatTotalMinutes
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.text.substringAfterLast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message

/**
 * View model for the record feature, built on BaseViewModel's Event/State/Effect contract.
 * noteDraftRepository, getCurrentCalendarEvent and keepNotesAsTextNote have no val, so they are
 * used only while building notesSession and are not kept as fields. Every event maps to its own
 * handler, so the function count grows with the contract.
 */
@Suppress("TooManyFunctions")
class RecordViewModel(
    private val recordRepository: RecordRepository,
    internal val audioRecordingManager: AudioRecordingManager,
    private val microphoneChecker: MicrophoneChecker,
    internal val permissionsService: PermissionsService,
    internal val preferencesRepository: UserPreferencesRepository,
    private val billingRepository: IBillingRepository,
    private val analyticsHelper: AnalyticsHelper,
    internal val getUserIdUseCase: GetUserIdUseCase,
    private val zenteTroDatabase: ZenteTroDatabase,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val userStatsApi: UserStatsApi,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider,
    private val calendarNudgeApi: CalendarNudgeApi,
    noteDraftRepository: NoteDraftRepository,
    private val labelRepository: LabelRepository,
    getCurrentCalendarEvent: GetCurrentCalendarEventUseCase,
    private val finalizeRecording: FinalizeRecordingUseCase,
    keepNotesAsTextNote: KeepNotesAsTextNoteUseCase,
    private val folderFilingStore: FolderFilingStore,
    private val completeTip: CompleteTipUseCase,
    private val planLimitsRepository: PlanLimitsRepository,
    internal val planLimitNotices: PlanLimitNotices,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {
    /**
     * Handle of the tick coroutine launched by startTimer. Pause, stop, interruption and dispose
     * cancel it, and startTimer cancels the old job before it stores a new one, so this field
     * never holds two live tick loops.
     */
    private var timerJob: Job? = null

    /**
     * Latch that is set while a stop, save or discard is in flight. saveRecording drops repeat
     * stops while it is true, the pause collector skips values while it is set, and
     * externalStopShouldFinalise receives it as an input. Every path that sets it clears it in a
     * finally or catch block, except a successful notes-session save.
     */
    internal var finishing = false

    /**
     * Elapsed seconds of the current take. This class only reads it, as the recorded length on
     * save or external stop, and sets it back to 0 in stopTimer. Any caller that needs the length
     * must therefore snapshot it before stopTimer runs.
     */
    internal var timer = 0L

    /**
     * Absolute path of the current recording file. extractFilenameFromRecordingPath keeps the part
     * after the last slash, and that name is the key for folder filing, meeting context and
     * finalizing. When this is null, all of those steps are skipped.
     */
    internal var recordingNameAbsolutePath: String? = null

    /**
     * Cap chosen for the take in progress. startTimer keeps it across resume and interruption
     * restarts, and stopTimer clears it. finishSavedRecording reads it before teardown so the
     * charge uses the cap that applied to this take.
     */
    private var currentCap: RecordingCap? = null

    // Where the current sheet-driven capture was started from; defaults to home.
    private var sheetSource: String = "home"

    // The Taking-Notes state machine. The VM owns lifecycle + transcription; the live notes
    // live behind this session.
    internal val notesSession: TakingNotesSession = TakingNotesSession(
        drafts = noteDraftRepository,
        currentEvent = { getCurrentCalendarEvent.invoke() },
        finalize = { html -> finalizeRecording.invoke(html) },
        keepNotesAsTextNote = { noteId, html, title, folderId -> keepNotesAsTextNote(noteId, html, title, folderId) },
        lockHintShownCount = { preferencesRepository.notesLockHintShownCount() },
        incrementLockHintShownCount = { preferencesRepository.incrementNotesLockHintShownCount() },
        analytics = analyticsHelper,
        host = RecordViewModelNotesSessionClosure6(this),
        scope = screenModelScope,
        flags = { currentState.sheetFlags },
        emit = { effect -> setEffect { effect } },
        sheetVisible = { currentState.showRecordingBottomSheet },
    )

    // The folder targeted for the current session.
    internal val folderTarget = FolderTargetLatch()

    // Label id → name cache (initially empty).
    private var folderNames: Map<Long, String> = emptyMap()

    // The capture currently being persisted.
    private var persistedCapture: Pair<String, Long>? = null

    // Serialises access to persistedCapture; a coroutine Mutex so suspending work can run
    // while it is held without blocking the caller's dispatcher.
    private val persistLock = Mutex()

    /**
     * Last non-NORMAL auto-stop reason that raised an effect. A repeat of the same reason is
     * skipped until a null reason clears this field.
     */
    private var lastSeenAutoStopReason: AutoStopReason? = null

    /**
     * Reads the remote-config flag from the current state on every access, so it follows
     * observeRemoteConfig updates without caching. It gates the notes analytics and flush in
     * minimiseSheet and logSheetShown.
     */
    internal val sheetV2: Boolean
        get() = currentState.sheetFlags.sheetV2

    /**
     * restoreRecordingStateIfNeeded runs before observeExternalStop is launched, and it sets
     * recordingInProgress. Because of that, the collector's in-flight restore branch, which
     * requires recordingInProgress to be false, does not restore the same recording a second time.
     */
    init {
        observeFolderNames()
        observeNotesSession()
        observeUserSubs()
        observeRemoteConfig()
        checkRecordingTipVisibility()
        checkConsentTipVisibility()
        checkAutoDeletePromptVisibility()
        observeRecordingDurationInfo()
        observeAudioAmplitude()
        loadAudioSourcesIfDesktop()
        restoreRecordingStateIfNeeded()
        observeMeetingRecordingContext()
        observeExternalStop()
        observeExternalPause()
        observeRecordingInterruption()
        observeAutoStopReason()
    }

    /**
     * Only five positional arguments are passed, so every later State field must come from its
     * default value.
     */
    override fun createInitialState(): RecordContract.State = RecordContract.State(
        null,
        null,
        null,
        false,
        false,
    )

    /**
     * Maps each contract event to a handler, a state copy or the notes session. Several branches
     * launch coroutines, so their work can finish after handleEvent returns and interleave with
     * later events.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            // A direct tap is not from the sheet; the sheet's own path hides the sheet when access is denied.
            Event.RecordClicked -> requestRecordingStart(hideSheetOnFeatureDenied = false)

            // A grant reported by the UI goes straight to startRecording, which still returns
            // early unless the state is idle and the microphone is free.
            Event.RecordAudioPermissionGranted -> startRecording()

            Event.RecordAudioPermissionNotGranted -> recordAudioPermissionNotGranted()

            Event.SaveRecording -> saveRecording(openNote = false)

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

            // On iOS, after the request the sheet is closed and notificationPermissionUnavailable
            // is set instead of re-checking. Other platforms re-run checkAppPermissions, which may
            // start recording once the permissions it needs are granted.
            Event.RequestNotificationPermission ->
                screenModelScope.launch {
                    permissionsService.providePermission(Permission.POST_NOTIFICATIONS)
                    if (getPlatform().os == AppPlatform.IOS) {
                        setState {
                            it.copy(
                                showNotificationPermissionSheet = false,
                                notificationPermissionUnavailable = true,
                            )
                        }
                    } else {
                        checkAppPermissions()
                    }
                }

            // After the microphone request, both permissions are read again, and the platform
            // branch decides whether recording starts.
            Event.RequestRecordAudioPermission ->
                screenModelScope.launch {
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

            // logSheetShown must run before showRecordingSheetState, because it only logs when the
            // sheet goes from hidden to shown. The tip completion runs in its own coroutine and
            // does not delay the sheet. Passing true makes a denied access check hide the sheet
            // again.
            Event.ShowRecordingSheet -> {
                screenModelScope.launch { completeTip(TipId.HOME_RECORD) }
                logSheetShown()
                setState { showRecordingSheetState(it) }
                requestRecordingStart(hideSheetOnFeatureDenied = true)
            }

            Event.HideRecordingSheet -> minimiseSheet()

            is Event.SetFileIntoFolder -> {
                // setPending is told whether recording is idle, and the latch decides how that
                // changes the target. refreshTargetFolder then copies the result into state.
                folderTarget.setPending(event.labelId, currentState.recordingIdle)
                refreshTargetFolder()
            }

            is Event.SetCaptureFolder -> setCaptureFolder(event.labelId)

            is Event.ShowRecordingSheetFrom -> {
                // Remember the origin and reuse the normal show path only when the sheet should open.
                if (
                    recordDeeplinkShouldOpenSheet(
                        source = event.source,
                        recordingIdle = currentState.recordingIdle,
                        recordingActive = audioRecordingManager.isRecordingFlow.value,
                    )
                ) {
                    // sheetSource is set before the show path runs, so logSheetShown reports this
                    // origin. logSheetShown then sets it back to home. When the deeplink check
                    // fails, nothing changes.
                    sheetSource = event.source
                    handleEvent(Event.ShowRecordingSheet)
                }
            }

            // Composer events route straight to the notes session.
            is Event.NotesChanged -> notesSession.onNotesChanged(event.text)
            is Event.TitleChanged -> notesSession.onTitleChanged(event.text)
            Event.RemoveEventChip -> notesSession.onRemoveEventChip()

            // With a live notes session the session handles the cancel in a coroutine. Otherwise
            // the take is discarded directly.
            Event.CancelAccidentalStart -> {
                if (notesSession.isActive) {
                    screenModelScope.launch { notesSession.onCancelAccidentalStart() }
                } else {
                    discardRecording()
                }
            }

            Event.RequestDiscard -> notesSession.onRequestDiscard()
            is Event.ConfirmDiscard -> {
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
                    // Without a live session the dialog is closed and the recording is discarded
                    // whatever keepNotes says, because there are no session notes to keep.
                    notesSession.onDismissDiscard()
                    discardRecording()
                }
            }
            Event.DismissDiscard -> notesSession.onDismissDiscard()

            Event.MinimiseSheet -> minimiseSheet()
            Event.SaveNote -> saveRecording(openNote = true)
            Event.FlushNotes -> notesSession.flush()

            Event.LoadAudioSources -> loadAudioSourcesIfDesktop()

            is Event.SelectPrimarySource -> {
                // State is updated at once so the picker shows the choice, and the preference
                // write follows in a coroutine.
                setState { selectPrimarySourceState(event, it) }
                screenModelScope.launch {
                    preferencesRepository.setDesktopPrimaryAudioSource(event.sourceId)
                }
            }

            is Event.SelectSecondarySource -> {
                // Same order as the primary source: the state is set first and then the choice is
                // saved.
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

            // Calls startRecording with no argument, so skipScreenRecordingCheck stays false and
            // the screen-recording check runs again.
            Event.RetryAfterScreenRecordingPermission -> {
                setState { retryAfterScreenRecordingPermissionState(it) }
                startRecording()
            }

            Event.ContinueWithoutMeetingAudio -> {
                // Clear the saved secondary source, then start recording again.
                screenModelScope.launch { preferencesRepository.setDesktopSecondaryAudioSource(null) }
                setState { continueWithoutMeetingAudioState(it) }
                // Re-enters through RecordClicked, so the idle, access, space and permission
                // checks all run again before startRecording.
                handleEvent(Event.RecordClicked)
            }
        }
    }

    /**
     * Returns silently unless the state is idle and the manager reports no recording, so a
     * repeated tap during a take does nothing. On desktop, the remembered audio sources are
     * applied before the access check so the start uses them.
     */
    private fun requestRecordingStart(hideSheetOnFeatureDenied: Boolean) {
        screenModelScope.launch {
            if (!currentState.recordingIdle) return@launch
            if (audioRecordingManager.isRecording) return@launch
            applyRememberedAudioSources()
            runRecordingPreflight(hideSheetOnFeatureDenied)
        }
    }

    private suspend fun runRecordingPreflight(hideSheetOnFeatureDenied: Boolean) {
        // If the access check itself fails, getOrDefault treats the result as Allowed, and the
        // flow goes on to the space, microphone and permission checks. Any non-Allowed result
        // drops the pending folder and stores the result in state for the upgrade prompt.
        val accessResult = checkFeatureAccessUseCase(FeatureGate.StartRecording())
            .getOrDefault(FeatureAccessResult.Allowed)
        if (accessResult is FeatureAccessResult.Allowed) {
            checkSpaceAndMicrophoneStatus()
        } else {
            folderTarget.clearPending()
            refreshTargetFolder()
            setState { recordingPreflightState(hideSheetOnFeatureDenied, accessResult, this) }
        }
    }

    /**
     * Stores both raw permission states first. The platform branch then picks which sheet to show
     * and whether to call startRecording.
     */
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
        // The microphone is asked for first: with both permissions missing, only the record-audio
        // sheet shows, and the notification sheet appears only once the microphone is granted.
        // Example: notification denied and microphone granted gives true to false, which shows the
        // notification sheet.
        val (showNotificationPermissionSheet, showRecordAudioPermissionSheet) =
            when {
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
        // On Android both permissions must be granted to start. The iOS branch below needs only
        // the microphone.
        if (notificationGranted && recordAudioGranted) {
            startRecording()
        }
    }

    private fun checkAppPermissionsIos() {
        val notificationGranted = permissionsService.checkPermission(Permission.POST_NOTIFICATIONS) == PermissionState.GRANTED
        val recordAudioGranted = permissionsService.checkPermission(Permission.RECORD_AUDIO) == PermissionState.GRANTED

        // Both missing shows the notification sheet first. Only the microphone missing shows the
        // record-audio sheet. A granted microphone starts recording even when notification
        // permission is denied.
        when {
            !notificationGranted && !recordAudioGranted -> setState { iosNoPermissionsState(notificationGranted, recordAudioGranted, this) }
            !recordAudioGranted -> setState { iosMicrophoneDeniedState(notificationGranted, recordAudioGranted, this) }
            recordAudioGranted -> {
                setState { iosMicrophoneGrantedState(notificationGranted, recordAudioGranted, this) }
                startRecording()
            }
        }
    }

    /**
     * Re-checks idle, because a take may have started while the access check was suspended. The
     * space and microphone results go into state for the screen, and checkAppPermissions runs
     * either way.
     */
    private fun checkSpaceAndMicrophoneStatus() {
        if (!currentState.recordingIdle) return
        val freeSpace = audioRecordingManager.hasEnoughFreeSpace()
        val isMicrophoneInUse = microphoneChecker.isMicrophoneInUse()
        Napier.d { "hasEnoughFreeSpace: $freeSpace" }
        Napier.d { "isMicrophoneInUse: $isMicrophoneInUse" }
        setState { spaceAndMicrophoneState(isMicrophoneInUse, freeSpace, this) }
        checkAppPermissions()
    }

    /**
     * Snapshots timer before anything suspends, because stopTimer inside finishSavedRecording
     * zeroes it. With a live notes session the session performs the save and this method returns.
     * Otherwise the manager is stopped, the take is finished, and the note is opened when openNote
     * is true.
     */
    fun saveRecording(openNote: Boolean = false) {
        Napier.i("Stopping recording")
        val recordedSeconds = timer

        if (notesSession.isActive) {
            // Ignore further stop requests while a save is already running
            if (finishing) return
            finishing = true
            screenModelScope.launch {
                try {
                    notesSession.save(recordedSeconds, openNote)
                } catch (e: CancellationException) {
                    finishing = false
                    throw e
                } catch (e: Exception) {
                    finishing = false
                    Napier.e("RecordViewModel: saving the note failed", e)
                    setState { copy(error = getStringOutsideComposable(Res.string.error_generic_message)) }
                }
            }
            return
        }

        // Any further stop is dropped while finishing is set.
        if (finishing) return
        finishing = true

        // Only openNote needs the file name, so it is read only in that case, before the stop and
        // finish run.
        val fileName = if (openNote) extractFilenameFromRecordingPath() else null
        screenModelScope.launch {
            try {
                audioRecordingManager.stopRecording()
            } catch (e: CancellationException) {
                finishing = false
                throw e
            } catch (e: Exception) {
                // Reset so a stop that failed can be retried after the user sees the error.
                finishing = false
                Napier.e("RecordViewModel: stopping the recording failed", e)
                setState { copy(error = getStringOutsideComposable(Res.string.error_generic_message)) }
                return@launch
            }
            // Home navigation is turned off when opening the note, because openSavedNote sends its
            // own navigation effect.
            finishSavedRecording(recordedSeconds, navigateHome = !openNote)
            if (openNote) openSavedNote(fileName)
        }
    }

    /** Collapses the recording sheet; a live recording keeps its notes. */
    private fun minimiseSheet() {
        if (currentState.recordingIdle) {
            // While idle, minimising drops the pending folder target.
            folderTarget.clearAll()
            refreshTargetFolder()
        }
        // Minimising a live recording's sheet saves the notes taken so far.
        if (sheetV2 && !currentState.recordingIdle && currentState.showRecordingBottomSheet) {
            analyticsHelper.logNotesMinimised()
            notesSession.flush()
        }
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
        // The origin applies to one opening only. Later opens report home unless a caller sets
        // sheetSource again.
        sheetSource = "home"
    }

    /**
     * Finishes a saved recording: tears the recording state down, marks the guided
     * recording as shown, charges the recorded minutes (capped by the plan) and
     * optionally navigates home.
     */
    suspend fun finishSavedRecording(recordedSeconds: Long, navigateHome: Boolean = true) {
        // The outer finally completes RecordingFinishSignal on every exit, including a throw from
        // the preference or usage calls.
        try {
            finishing = true
            // Read before stopTimer sets currentCap to null, so the charge below uses this take's
            // cap.
            val capInForce = currentCap
            try {
                stopTimer()
                // Capture the meeting context and target folder before the state reset.
                captureMeetingContextForUpload()
                captureFolderForUpload()
                resetRecordState()
            } finally {
                // finishing clears as soon as the local teardown ends, before the suspending
                // preference and usage work.
                finishing = false
            }

            val guidedShown = preferencesRepository.guidedRecordingShown()
            if (!guidedShown) {
                preferencesRepository.setGuidedRecordingShown()
                analyticsHelper.logGuidedTranscriptionComplete()
            }
            // A zero or negative length charges nothing.
            if (recordedSeconds > 0) {
                // Without a cap the full length is charged; with one, chargedSeconds decides the
                // figure. Example: 150 recorded seconds with no cap gives 150 / 60.0 = 2.5 minutes
                // consumed.
                val chargedSeconds = capInForce?.let { chargedSeconds(it, recordedSeconds) } ?: recordedSeconds
                val minutes = chargedSeconds / 60.0
                consumeUsageUseCase(
                    UsageCounterType.RECORDING_MINUTES to minutes,
                )
            }
            if (navigateHome) setEffect { RecordContract.Effect.NavigateToHomeScreen }
        } finally {
            RecordingFinishSignal.shared.complete()
        }
    }

    private fun discardRecording() {
        screenModelScope.launch {
            // Only a live notes session marks the discard as in flight.
            val hadLiveSession = notesSession.isActive
            // finishing is set only for a live session, so a plain discard does not block
            // concurrent stops.
            if (hadLiveSession) finishing = true
            try {
                discardRecordingNow()
                // abandon runs only if discardRecordingNow returns normally; a throw skips it.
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
                // runCatching absorbs any failure from the user-id lookup or the store, so the
                // discard goes on.
                folderFilingStore.consumeFor(file, getUserIdUseCase(Unit).getOrNull())
            }
        }
        // Clearing this stops a later captureFolderForUpload from treating this file's pair as
        // already persisted.
        persistedCapture = null
        audioRecordingManager.discardRecording()
        stopTimer()
        // The discarded meeting must not arm the next recording's meeting upload.
        meetingRecordingContextProvider.clear()
        folderTarget.clearAll()
        refreshTargetFolder()
        resetRecordState()
        // Navigation home is the last step, after the file, timer, context and folder state are
        // all cleared.
        setEffect { RecordContract.Effect.NavigateToHomeScreen }
    }

    private fun observeNotesSession() {
        // Every session emission overwrites these nine fields, so a value written to them anywhere
        // else lasts only until the next emission.
        notesSession.state.onEach { ns ->
            setState {
                copy(
                    captureStage = ns.captureStage,
                    notesText = ns.notesText,
                    noteTitle = ns.noteTitle,
                    titleSource = ns.titleSource,
                    meetingChips = ns.meetingChips,
                    showDiscardConfirm = ns.showDiscardConfirm,
                    showLockHint = ns.showLockHint,
                    isSaving = ns.isSaving,
                    notesEditorAvailable = ns.notesEditorAvailable,
                )
            }
        }.launchIn(screenModelScope)
    }

    private suspend fun openSavedNote(fileName: String?) {
        if (fileName == null) {
            setEffect { RecordContract.Effect.NavigateToHomeScreen }
            return
        }
        // A failed or null finalize sends the user home with the saved-offline notice instead of
        // the transcript.
        val id = finalizeRecording(fileName).getOrNull()
        if (id != null) {
            setEffect { RecordContract.Effect.NavigateToTranscriptScreen(id) }
        } else {
            setEffect { RecordContract.Effect.NavigateToHomeScreen }
            setEffect { RecordContract.Effect.ShowSavedOffline }
        }
    }

    private fun captureMeetingContextForUpload() {
        // Must run before the path is cleared. With no file name, no meeting context is captured.
        val fileName = extractFilenameFromRecordingPath() ?: return
        meetingRecordingContextProvider.captureFor(fileName)
    }

    private fun observeFolderNames() {
        // Each folder emission rebuilds the id-to-name map and refreshes state. A renamed folder
        // shows its new name, and a deleted one leaves the id with a null name.
        labelRepository.observeFolders()
            .onEach { folders ->
                folderNames = folders.associate { it.id to it.name }
                refreshTargetFolder()
            }
            .launchIn(screenModelScope)
    }

    internal fun refreshTargetFolder() {
        // The name comes from the cache. An id that is not yet in the map gives a null name while
        // the id stays set.
        val id = folderTarget.current()
        setState {
            copy(
                targetFolderId = id,
                targetFolderName = id?.let { folderNames[it] },
            )
        }
    }

    private fun setCaptureFolder(labelId: Long?) {
        // While idle, the choice is a pending target. During a take it becomes the active target,
        // is written to the filing store for this file, and is passed to the notes session.
        if (currentState.recordingIdle) folderTarget.setPending(labelId, idle = true) else folderTarget.setActive(labelId)
        refreshTargetFolder()
        if (!currentState.recordingIdle) {
            persistCaptureFolder(labelId)
            notesSession.onFolderChosen(labelId)
        }
    }

    /**
     * The Mutex keeps overlapping folder changes from interleaving their store writes and
     * persistedCapture updates. A null label removes the filing for this file; otherwise the pair
     * is recorded so captureFolderForUpload can skip writing it again. A failure is logged and
     * persistedCapture keeps its old value.
     */
    internal fun persistCaptureFolder(labelId: Long?) {
        val fileName = extractFilenameFromRecordingPath() ?: return
        screenModelScope.launch {
            persistLock.withLock {
                val userId = getUserIdUseCase(Unit).getOrNull()
                try {
                    if (labelId == null) folderFilingStore.consumeFor(fileName, userId)
                    else folderFilingStore.captureFor(fileName, labelId, userId)
                    persistedCapture = if (labelId != null) fileName to labelId else null
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Napier.w("Folder persist failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Binds this recording's file name to the folder targeted before recording
     * started, so the resulting note can be filed into that folder.
     */
    private suspend fun captureFolderForUpload() {
        // Read and clear the target before anything suspends.
        val targetFolderId = folderTarget.take()
        // Reseed the target folder for the next recording.
        refreshTargetFolder()
        // The path is still set here because this runs before resetRecordState.
        val capturedName = extractFilenameFromRecordingPath()
        if (capturedName == null) {
            // Without a file name there is nothing to bind the folder to.
            if (targetFolderId != null) {
                Napier.w("Folder $targetFolderId pending but recording file name unknown; note will not be auto-filed")
            }
            return
        }
        // Example: persistCaptureFolder stored the pair (a.m4a, 7) and the target is still 7, so
        // the store is not written again. If the target had changed to 9, the store is written
        // with 9.
        if (targetFolderId != null && persistedCapture == (capturedName to targetFolderId)) {
            // This (name, folder) pair was already persisted; don't capture it again.
            persistedCapture = null
            return
        }
        persistedCapture = null
        // A null target is still passed to captureFor, together with the user id, which may be
        // null.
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
        if (!currentState.recordingIdle) {
            return
        }
        // Refresh plan limits so the cap picked for this recording is current.
        planLimitsRepository.refreshInBackground()
        // The state leaves idle before the microphone check and the launch, so a second call
        // returns at the idle check above.
        setState { startRecordingMarkStarting(it) }

        // Refuse to start while another app holds the microphone.
        if (microphoneChecker.isMicrophoneInUse()) {
            // Puts the state back to idle with isMicrophoneInUse set, so the next start request
            // passes the idle checks again.
            setState { startRecordingMicInUse(it) }
            return
        }

        // The desktop start body: screen-recording check for system audio, recording path,
        // audio sources, capture, timer and notes session.
        screenModelScope.launch { RecordViewModelStartRecordingClosure3(skipScreenRecordingCheck, this@RecordViewModel)(this) }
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
    internal fun startTimer(newRecording: Boolean = false) {
        // Example: 12.5 remaining free minutes becomes 750 seconds of budget, passed with the plan
        // limits and both per-recording maxima. A fraction of a second is truncated by toInt. A
        // resume or interruption restart reuses currentCap so the cap stays fixed mid-take, and a
        // new recording always recomputes it.
        val cap = (if (newRecording) null else currentCap) ?: recordingCapFor(
            planLimitsRepository.current(),
            (currentState.remainingFreeMinutes * 60).toInt(),
            MAX_RECORDING_DURATION_SECONDS_FREE,
            MAX_RECORDING_DURATION_SECONDS_PREMIUM
        )
        currentCap = cap
        val hardStop = hardStopSeconds(cap, MAX_RECORDING_DURATION_SECONDS_PREMIUM)
        // Cancelling first means a restart during a take replaces the tick loop instead of adding
        // a second one.
        timerJob?.cancel()
        // The tick loop (usage warnings, the notes session's stage, the save at the hard stop) is
        // RecordViewModelStartTimerClosure.
        timerJob = screenModelScope.launch(block = RecordViewModelStartTimerClosure(cap, this, hardStop))
    }

    /**
     * Format a tick's elapsed + cap pair for [RecordContract.State.elapsedTime].
     * Layout differs by cap reason: [CapReason.PRO_FILE] renders as a single bare
     * timer, other caps render as an "elapsed/total" pair.
     */
    internal fun formatElapsedTime(elapsed: Long, cap: RecordingCap): String = when {
        cap.reason == CapReason.PRO_FILE -> elapsed.formatTime()
        // Caps that allow overrun show whole minutes on both sides. Every other cap shows minutes
        // and seconds on both sides.
        cap.allowsOverrun() -> "${elapsed.formatTotalMinutes()}/${cap.seconds.formatTotalMinutes()}"
        else -> "${elapsed.formatTimeMMSS()}/${cap.seconds.formatTimeMMSS()}"
    }

    private fun resumeRecording() {
        screenModelScope.launch {
            // State and timer change only when the manager reports that the resume worked; false
            // leaves the paused state untouched.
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
        // The timer and notes session pause at once, before the manager call. The state flips to
        // paused only after pauseRecording returns, and its result is not checked.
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

    /**
     * Zeroes timer and forgets the cap, so any caller that needs either value must read it first,
     * as saveRecording and finishSavedRecording do.
     */
    private fun stopTimer() {
        timerJob?.cancel()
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
                // The comparison uses the value from before this emission, so repeated equal
                // values only copy the state again.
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
                        // startTimer with no argument reuses the current cap, so the take keeps
                        // its limit after the interruption.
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
                // Example: the same reason emitted twice raises one effect. A null emission, and
                // then that reason again, raises a second one.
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

    /**
     * Mirrors pause changes reported by the manager's flow into the UI. externalPauseTransition
     * chooses the action from the flag, whether recording is active, and the current state. Values
     * that arrive while finishing is set are ignored, so a stop in progress is not turned back
     * into a paused UI.
     */
    private fun observeExternalPause() {
        audioRecordingManager
            .isPausedFlow
            .onEach { paused ->
                if (finishing) return@onEach
                when (
                    externalPauseTransition(
                        paused = paused,
                        recordingActive = audioRecordingManager.isRecordingFlow.value,
                        state = currentState,
                    )
                ) {
                    ExternalPauseAction.PauseUi -> {
                        timerJob?.cancel()
                        notesSession.onPausedChanged(true)
                        setState {
                            copy(
                                recordingInProgress = false,
                                recordingPaused = true,
                                recordingIdle = false,
                            )
                        }
                    }
                    ExternalPauseAction.ResumeUi -> {
                        // While interrupted, the timer restart is left to the interruption
                        // collector. This branch only updates the session and the state.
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
            .isRecordingFlow
            .onEach { active ->
                if (externalStopShouldFinalise(active, finishing, currentState)) {
                    Napier.i("RecordViewModel: external stop detected — finalizing UI state")
                    // timer and sheet visibility are read before the hand-off. finishing is held
                    // around onExternalStop so that repeat stops and the pause collector ignore
                    // the stop's own flow changes.
                    if (notesSession.isActive) {
                        val seconds = timer
                        val sheetVisible = currentState.showRecordingBottomSheet
                        finishing = true
                        try {
                            notesSession.onExternalStop(seconds, sheetVisible)
                        } finally {
                            finishing = false
                        }
                        return@onEach
                    }
                    // Without a session, the take is finished with the current timer and navigates
                    // home by default.
                    finishSavedRecording(timer)
                    return@onEach
                }
                // An active recording with no take shown in state means it started before this
                // state knew about it. The state and sheet are restored, and the timer restarts
                // with the existing or a fresh cap.
                if (active && !currentState.recordingInProgress && !currentState.recordingPaused) {
                    Napier.i("RecordViewModel: observed in-flight recording at screen open — restoring UI state")
                    setState {
                        copy(
                            isRecordingServiceStarted = true,
                            recordingInProgress = true,
                            recordingPaused = false,
                            recordingIdle = false,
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
        // Runs once at init using the manager's synchronous flag. Unlike the flow branch in
        // observeExternalStop, it does not reopen the sheet.
        if (!audioRecordingManager.isRecording) return
        Napier.i("RecordViewModel: restoring in-progress recording state")
        setState {
            copy(
                isRecordingServiceStarted = true,
                recordingInProgress = true,
                recordingIdle = false,
            )
        }
        startTimer()
    }

    private fun loadAudioSourcesIfDesktop() {
        // On any other platform, availableAudioSources is left unchanged.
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
        // The screen-recording permission is queried only when a system-audio source is listed;
        // otherwise screenPermitted is false without asking.
        val screenPermitted =
            systemAudioAvailable &&
                permissionsService.checkPermission(Permission.SCREEN_RECORDING) == PermissionState.GRANTED
        val secondary =
            resolveSecondaryAudioSource(
                saved = saved,
                available = sources,
                screenRecordingGranted = screenPermitted,
            )
        val primary =
            resolvePrimaryAudioSource(
                saved = preferencesRepository.desktopPrimaryAudioSource(),
                available = sources,
            )
        // All three fields are written in one copy, so the list and the selections never disagree
        // in state.
        setState {
            copy(
                availableAudioSources = sources,
                selectedSecondarySourceId = secondary,
                selectedPrimarySourceId = primary,
            )
        }
    }

    private fun loadDesktopAudioSources(): List<AudioInputSource> =
        getAvailableAudioInputSources()

    /**
     * Example: a path ending in /rec/abc.m4a gives abc.m4a. A path with no slash comes back whole,
     * and a null path gives null.
     */
    internal fun extractFilenameFromRecordingPath(): String? =
        recordingNameAbsolutePath?.substringAfterLast("/")

    /**
     * Handles a nudge tap from the lockscreen: sets the meeting context,
     * schedules auto-stop, marks the nudge acted and opens the recording sheet.
     */
    private fun handleStartRecordingFromNudge(event: Event.StartRecordingFromNudge) {
        Napier.i("RecordViewModel.StartRecordingFromNudge: nudgeId=${event.nudgeId} accountId=${event.linkedAccountId} autoStopAt=${event.autoStopAtEpochMs}")
        // Any folder pending from before is dropped, so the take started by the nudge begins
        // without a target.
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
            // The payload deadline is scheduled before the lookup, so it holds even if the lookup
            // fails.
            audioRecordingManager.scheduleAutoStopAt(event.autoStopAtEpochMs)
        }

        // Fetch the nudge row to fill in the calendar event id, mark it acted,
        // and derive the auto-stop deadline when the payload had none.
        screenModelScope.launch {
            // Any throwable from getById is logged and treated as no nudge. The context keeps its
            // first form, and no deadline can be derived.
            val nudge = try {
                calendarNudgeApi.getById(event.nudgeId)
            } catch (e: Throwable) {
                Napier.e("StartRecordingFromNudge: CalendarNudgeApi.getById failed", e)
                null
            }
            if (nudge?.calendarEventId != null) {
                // Re-write the context with the calendar event id, same shape.
                val current = meetingRecordingContextProvider.peek()
                // The context is rewritten only if it still belongs to this nudge, so a context
                // set by a newer nudge in the meantime is not overwritten.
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
            // Failures of markActed are ignored and do not stop deadline resolution.
            try { calendarNudgeApi.markActed(event.nudgeId) } catch (_: Throwable) {}
            if (event.autoStopAtEpochMs == null) {
                val endsAt = nudge?.endsAt
                // Example: endsAt at time T with endsAtGraceSec 120 schedules T plus 120000 ms. A
                // missing grace defaults to 60 seconds, giving T plus 60000 ms.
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
        // The nudge's auto-stop still applies to a take that is already running; only the sheet is
        // skipped.
        if (current.recordingIdle && !audioRecordingManager.isRecording) {
            sheetSource = "nudge"
            handleEvent(Event.ShowRecordingSheet)
        } else {
            Napier.i("StartRecordingFromNudge: recording already in progress — auto-stop updated only")
        }
    }

    override fun onDispose() {
        super.onDispose()
        Napier.d("onDispose")

        timerJob?.cancel()
    }

    private fun observeUserSubs() {
        screenModelScope.launch {
            billingRepository.isSubscribed.collect { isSubscribed ->
                Napier.d("User subscribts : $isSubscribed")
                setState { copy(userIsSubscribed = isSubscribed) }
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
            .asFlow()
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
                // Flags are stored before onFlagsChanged, so the session's flags lambda reads the
                // new values.
                setState { it.copy(sheetFlags = sheetFlags) }

                notesSession.onFlagsChanged()

                // These assignments change shared top-level limits read elsewhere, including the
                // cap in startTimer. A missing key or a value that is not an integer leaves the
                // old limit in place.
                remoteConfigList.firstOrNull {
                    it.configName ==
                            RemoteConfigKey.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES.key
                }?.configValue?.let { value ->
                    value.toIntOrNull()?.let {
                        // observeRecordingDurationInfo reads this fallback only when its counter
                        // emits, so the new value shows up there on the next counter change.
                        FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES = it
                        Napier.d("Updated FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES: $it")
                    }
                }
                remoteConfigList.firstOrNull {
                    it.configName ==
                            RemoteConfigKey.PREMIUM_USER_MAX_RECORDING_DURATION_SECONDS.key
                }?.configValue?.let { value ->
                    value.toIntOrNull()?.let {
                        MAX_RECORDING_DURATION_SECONDS_PREMIUM = it
                        Napier.d("Updated MAX_RECORDING_DURATION_SECONDS_PREMIUM: $it")
                    }
                }
                remoteConfigList.firstOrNull {
                    it.configName ==
                            RemoteConfigKey.FREE_USER_MAX_RECORDING_DURATION_SECONDS.key
                }?.configValue?.let { value ->
                    value.toIntOrNull()?.let {
                        MAX_RECORDING_DURATION_SECONDS_FREE = it
                        Napier.d("Updated MAX_RECORDING_DURATION_SECONDS_FREE: $it")
                    }
                }
            }.launchIn(screenModelScope)
    }

    /**
     * Check if recording tip should be shown
     */
    private fun checkRecordingTipVisibility() {
        screenModelScope.launch {
            val tipShown = preferencesRepository.recordingTipShown()
            setState { copy(showRecordingTip = !tipShown) }
        }
    }

    /**
     * Dismiss recording tip
     */
    private fun dismissRecordingTip() {
        screenModelScope.launch {
            preferencesRepository.setRecordingTipShown()
            setState { copy(showRecordingTip = false) }
        }
    }

    /**
     * Check if consent tip should be shown
     */
    private fun checkConsentTipVisibility() {
        screenModelScope.launch {
            val shouldShow = preferencesRepository.shouldShowRecordingConsentTip()
            setState { copy(showConsentTip = shouldShow) }
        }
    }

    /**
     * Dismiss recording consent tip
     */
    private fun dismissConsentTip() {
        screenModelScope.launch {
            preferencesRepository.setRecordingConsentTipShown()
            setState { copy(showConsentTip = false) }
        }
    }

    /**
     * Check if auto-delete prompt should be shown
     */
    private fun checkAutoDeletePromptVisibility() {
        screenModelScope.launch {
            val shown = preferencesRepository.getAutoDeletePromptShown()
            val alreadyEnabled = preferencesRepository.getAutoDeleteRecording()
            // The prompt shows only when it has never been shown and auto-delete is off; otherwise
            // the flag keeps its default.
            if (!shown && !alreadyEnabled) {
                setState { copy(showAutoDeletePrompt = true) }
            }
        }
    }

    /**
     * Toggle auto-delete from the auto-delete prompt
     */
    private fun toggleAutoDeleteFromPrompt(enabled: Boolean) {
        // Local preferences and state change before the remote sync. With no user id the sync is
        // skipped, and a sync failure is only logged, so the local choice stands.
        screenModelScope.launch {
            preferencesRepository.setAutoDeleteRecording(enabled)
            preferencesRepository.setAutoDeletePromptShown()
            setState { copy(showAutoDeletePrompt = false) }
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
            try {
                userStatsApi.updateAutoDeleteAudio(userId, enabled)
            } catch (e: Exception) {
                Napier.e("Failed to sync auto-delete: ${e.message}")
            }
        }
    }

    /** Marks the auto-delete prompt as shown and hides it. */

    private fun dismissAutoDeletePrompt() {
        screenModelScope.launch {
            preferencesRepository.setAutoDeletePromptShown()
            setState { copy(showAutoDeletePrompt = false) }
        }
    }

    /**
     * Observe audio amplitude from the recording manager.
     */

    private fun observeAudioAmplitude() {
        screenModelScope.launch {
            audioRecordingManager.audioAmplitude.collect { amplitude ->
                setState { copy(audioAmplitude = amplitude) }
            }
        }
    }

    /**
     * Observe the active meeting recording context.
     */

    private fun observeMeetingRecordingContext() {
        screenModelScope.launch {
            meetingRecordingContextProvider.context.collect { meetingContext ->
                setState { copy(prefillAccountId = meetingContext.linkedAccountId, originNudgeId = meetingContext.originNudgeId) }
            }
        }
    }

    /**
     * Observe the recording usage counter from SQLDelight database via flow.
     * Updates totalRecordingDurationMinutes, maxFreeRecordingDurationMinutes and remainingFreeMinutes based on the used minutes and tier limit.
     */

    private fun observeRecordingDurationInfo() {
        zenteTroDatabase.usageCounterQueries
            .getUsageCounter(UsageCounterType.RECORDING_MINUTES.key)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .onEach { counter ->
                val used = counter?.used ?: 0.0
                // A missing counter counts as 0 used, and a missing or non-positive tier limit
                // falls back to the free-user total. Example: 45.0 used of 60.0 leaves 15.0. 70.0
                // used leaves 0.0 rather than -10.0.
                val tierLimit = counter?.tierLimit?.takeIf { it > 0.0 }
                    ?: FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES.toDouble()
                val remainingMinutes = (tierLimit - used).coerceAtLeast(0.0)
                Napier.d("Recording usage (period): $used / $tierLimit minutes, remaining: $remainingMinutes")
                setState {
                    copy(
                        totalRecordingDurationMinutes = used,
                        maxFreeRecordingDurationMinutes = tierLimit,
                        remainingFreeMinutes = remainingMinutes
                    )
                }
            }.launchIn(screenModelScope)
    }
}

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
    hasEnoughFreeSpace = haveSpaceToRecord,
)

private fun RecordContract.State.sheetMinimised() = copy(
    showRecordingBottomSheet = false,
)

private fun RecordContract.State.withTargetFolder(
    folderId: Long?,
    folderNames: Map<Long, String>,
) = copy(
    targetFolderId = folderId,
    targetFolderName = folderId?.let { folderNames[it] },
)

private fun RecordContract.State.recordAudioPermissionDenied() = copy(
    recordingPermissionGranted = false,
)

/**
 * Marks permission granted and leaves idle. startRecordingMarkStarting applies it before the
 * microphone check.
 */
private fun RecordContract.State.recordingStarted() = copy(
    recordingPermissionGranted = true,
    recordingIdle = false,
)

/**
 * Sets recordingIdle back to true with isMicrophoneInUse true. It is reached from
 * startRecordingMicInUse.
 */
private fun RecordContract.State.recordingStartedWithFlags() = copy(
    isMicrophoneInUse = true,
    recordingIdle = true,
)

private fun RecordContract.State.guidedRecordingBottomSheetShown() = copy(
    isGuidedRecordingBottomSheetShown = true,
)

/**
 * Leaves elapsedTime untouched; recordStateReset puts that back to the zero display.
 */
private fun RecordContract.State.timerStopped() = copy(
    remainingTime = null,
    isTimerRunning = false,
)

/**
 * recordingPermissionGranted and hasEnoughFreeSpace return to null until the next start sets them
 * again. The sheet is hidden, so every path that resets the state also closes it.
 */
private fun RecordContract.State.recordStateReset() = copy(
    recordingPermissionGranted = null,
    hasEnoughFreeSpace = null,
    recordingInProgress = false,
    recordingPaused = false,
    recordingIdle = true,
    elapsedTime = "00:00:00",
    recordingPath = null,
    showRecordingBottomSheet = false,
    recordedSeconds = 0L,
)

private fun RecordContract.State.recordingStateRestored() = copy(
    recordingInProgress = true,
    recordingPaused = false,
    recordingIdle = false,
    showRecordingBottomSheet = true,
)

private fun RecordContract.State.withRememberedAudioSources(
    audioSources: List<AudioInputSource>,
    primarySourceId: String,
    secondarySourceId: String?,
) = copy(
    availableAudioSources = audioSources,
    selectedPrimarySourceId = primarySourceId,
    selectedSecondarySourceId = secondarySourceId,
)

// ── State updates named by their call sites ──────────────────────────────────

private fun showNotificationPermissionSheet(state: State) = state.copy(showNotificationPermissionSheet = true)

private fun showRecordAudioPermissionSheet(state: State) = state.copy(showRecordAudioPermissionSheet = true)

private fun dismissNotificationPermissionSheet(state: State) = state.copy(showNotificationPermissionSheet = false)

private fun dismissRecordAudioPermissionSheet(state: State) = state.copy(showRecordAudioPermissionSheet = false)

private fun clearError(state: State) = state.copy(error = null)

private fun showRecordingSheetState(state: State) = state.copy(showRecordingBottomSheet = true)

private fun selectPrimarySourceState(event: Event.SelectPrimarySource, state: State) =
    state.copy(selectedPrimarySourceId = event.sourceId)

private fun selectSecondarySourceState(event: Event.SelectSecondarySource, state: State) =
    state.copy(selectedSecondarySourceId = event.sourceId)

private fun dismissScreenRecordingPermissionSheetState(state: State) =
    state.copy(showScreenRecordingPermissionSheet = false)

private fun dismissSystemAudioFailedDialogState(state: State) = state.copy(showSystemAudioFailedDialog = false)

/**
 * Clearing featureAccessResult is what removes the upgrade prompt set by recordingPreflightState.
 */
private fun dismissUpgradePromptState(state: State) = state.copy(featureAccessResult = null)

private fun retryAfterScreenRecordingPermissionState(state: State) =
    state.copy(showScreenRecordingPermissionSheet = false)

/** Recording goes on with the primary input only. */
private fun continueWithoutMeetingAudioState(state: State) =
    state.copy(showScreenRecordingPermissionSheet = false, selectedSecondarySourceId = null)

/** A denied start shows the upgrade prompt; started from the sheet, the sheet is hidden for it. */
private fun recordingPreflightState(hideSheetOnFeatureDenied: Boolean, accessResult: FeatureAccessResult, state: State) =
    state.copy(
        featureAccessResult = accessResult,
        showRecordingBottomSheet = state.showRecordingBottomSheet && !hideSheetOnFeatureDenied,
    )

private fun permissionsState(notification: PermissionState, recordAudio: PermissionState, state: State) =
    state.withPermissionStates(notification, recordAudio)

private fun androidPermissionsState(
    showNotificationSheet: Boolean,
    showRecordAudioSheet: Boolean,
    notificationGranted: Boolean,
    recordAudioGranted: Boolean,
    state: State,
) = state.withAndroidPermissionSheets(showNotificationSheet, showRecordAudioSheet, notificationGranted, recordAudioGranted)

/**
 * With both iOS permissions missing, the notification sheet shows first, as in
 * checkAppPermissionsIos.
 */
private fun iosNoPermissionsState(notificationGranted: Boolean, recordAudioGranted: Boolean, state: State) =
    state.iosNotificationSheetShown(notificationGranted, recordAudioGranted)

private fun iosMicrophoneDeniedState(notificationGranted: Boolean, recordAudioGranted: Boolean, state: State) =
    state.iosRecordAudioSheetShown(notificationGranted, recordAudioGranted)

private fun iosMicrophoneGrantedState(notificationGranted: Boolean, recordAudioGranted: Boolean, state: State) =
    state.iosPermissionsChecked(notificationGranted, recordAudioGranted)

private fun spaceAndMicrophoneState(isMicrophoneInUse: Boolean, haveSpaceToRecord: Boolean, state: State) =
    state.withSpaceAndMicrophoneStatus(isMicrophoneInUse, haveSpaceToRecord)

private fun recordAudioPermissionNotGrantedState(state: State) = state.recordAudioPermissionDenied()

/** Leaves idle at once, so a second start request is dropped. */
private fun startRecordingMarkStarting(state: State) = state.recordingStarted()

/** Another app holds the microphone: back to idle. */
private fun startRecordingMicInUse(state: State) = state.recordingStartedWithFlags()

private fun guidedRecordingBottomSheetShownState(state: State) = state.guidedRecordingBottomSheetShown()

private fun stopTimerState(state: State) = state.timerStopped()

private fun resetRecordStateUpdate(state: State) = state.recordStateReset()
