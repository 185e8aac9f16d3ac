/*
 * Runs the home screen's note list. It streams own and shared recordings into one list and syncs
 * recordings with the server in the background. It also turns each HomeContract event into state
 * changes, effects or repository calls. The init block starts long-lived collectors in
 * screenModelScope for the user, session, sort option, subscription, labels, progress, shared
 * files, streak, prompts, invites and tips. Handlers mostly launch on Dispatchers.IO and hop to
 * Dispatchers.Main before changing state. Playback state follows AudioPlayer through the listener
 * callbacks, and shared-file imports go through duration validation, usage charging and a
 * retryable failure path.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import androidx.paging.PagingData
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logCallRecordingImportCompleted
import com.peldedex.zentetro.analytics.logCallRecordingImportFailed
import com.peldedex.zentetro.analytics.logNotesSearched
import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.analytics.logUpgradePromptTapped
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse
import com.peldedex.zentetro.data.remote.share.models.ShareToggleResponse
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.ErrorDialogContentString
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.RetryLimitExceededException
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.partialTranscript
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveSharedRecordingsUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.platform.fileshare.FileShareReceiver
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.platform.record.utils.convertDurationToString
import com.peldedex.zentetro.platform.shareText
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.ui.component.PartialTranscriptController
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.Effect
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.Event
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.State
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.ImportDurationVerdict
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.upgradeLimitKey
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importDurationVerdict
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importMinutesRoundedUp
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importUpgradeMessage
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importUsageCharges
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import com.peldedex.zentetro.presentation.utils.isHtmlContent
import com.peldedex.zentetro.presentation.utils.toUserFriendlyFormat
import database.Recording
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.jetbrains.compose.resources.getString
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.audio_duration_too_long_message
import zentetro.composeapp.generated.resources.audio_duration_too_long_title
import zentetro.composeapp.generated.resources.audio_duration_unknown_message
import zentetro.composeapp.generated.resources.audio_duration_unknown_title
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.platform_file_not_found_message
import zentetro.composeapp.generated.resources.platform_file_not_found_title
import zentetro.composeapp.generated.resources.share_link_error_title
import zentetro.composeapp.generated.resources.share_link_sync_required_message
import zentetro.composeapp.generated.resources.subscription_required_for_long_audio_message
import zentetro.composeapp.generated.resources.subscription_required_for_long_audio_title
import zentetro.composeapp.generated.resources.top_bar_transcript
import zentetro.composeapp.generated.resources.transcript_needs_connection
import zentetro.composeapp.generated.resources.transcript_no_recording_message
import zentetro.composeapp.generated.resources.transcript_no_recording_title
import zentetro.composeapp.generated.resources.upload_retry_no_recording_message

/**
 * ExperimentalTime covers the kotlin.time Clock used for the attendee cutoff, stall checks and
 * call-guide timing; the coroutine opt-in covers the flow operators used in the collectors.
 */
@OptIn(
    ExperimentalTime::class,
    kotlinx.coroutines.ExperimentalCoroutinesApi::class
)
/**
 * Implements AudioPlayerListener so playback callbacks drive isPlaying, position and the playing
 * id. The listener is added in init and removed in onDispose, so each instance receives callbacks
 * only while it is alive.
 */
class HomeViewModel(
    internal val recordRepository: RecordRepository,
    internal val settingsRepository: SettingsRepository,
    private val billingRepository: IBillingRepository,
    private val audioRecordingManager: AudioRecordingManager,
    private val audioExportManager: AudioExportManager,
    private val labelRepository: LabelRepository,
    private val audioPlayer: AudioPlayer,
    internal val preferenceRepository: UserPreferencesRepository,
    private val pdfExporter: PdfExporter,
    internal val fileShareReceiver: FileShareReceiver,
    private val shareRepository: ShareRepository,
    private val userStatsRepository: UserStatsRepository,
    internal val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val customPromptRepository: CustomPromptRepository,
    private val observeSharedRecordingsUseCase: ObserveSharedRecordingsUseCase,
    private val organizationBootstrapper: OrganizationBootstrapper,
    private val accountRepository: AccountRepository,
    private val insightRepository: InsightRepository,
    internal val analyticsHelper: AnalyticsHelper,
    private val observeNoteRowsUseCase: ObserveNoteRowsUseCase,
    private val searchNotesUseCase: SearchNotesUseCase,
    private val realtimeCoordinator: RecordingRealtimeCoordinator,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    private val syncRecordingAttendees: SyncRecordingAttendeesUseCase,
    internal val overlayCoordinator: OverlayCoordinator,
    private val completeTipUseCase: CompleteTipUseCase,
    private val planLimitsRepository: PlanLimitsRepository,
    private val requestFullTranscription: RequestFullTranscriptionUseCase,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {
    // The controller keeps no copy of the dialog: it reads partialDialog from currentState and
    // writes it back through setState, so the state stays the single source. The plan tier is read
    // through planLimitsRepository.current() on each use, not captured at construction, and
    // messages become ShowMessage effects with resolved strings.
    private val partialDialogController = PartialTranscriptController(
        "card",
        screenModelScope,
        analyticsHelper,
        { planLimitsRepository.current().tier },
        { id -> requestFullTranscription(id) },
        { currentState.partialDialog },
        { dialog -> setState { copy(partialDialog = dialog) } },
        { message -> setEffect { Effect.ShowMessage(getStringOutsideComposable(message.text)) } },
    )

    // Used only with tryLock in launchAttendeeSync, so a sync requested while another batch runs
    // is dropped rather than queued behind it.
    private val attendeeSyncMutex = Mutex()

    // Counts background syncs started by getRecordingList that have not finished.
    // isSyncingRecordings stays true until it reaches zero. For example, two quick calls raise it
    // to 2; the first finish leaves 1 (still syncing) and the second leaves 0, which clears the
    // flag.
    private val recordingSyncsInFlight = MutableStateFlow(0)

    internal var sessionUserId: String? = null

    // Holds the one coroutine collecting the merged list. getRecordingList cancels it before
    // starting a new one, so two collectors never write the list at the same time;
    // stopRecordingList cancels it and sets it to null.
    private var recordingListJob: Job? = null

    // User id whose last summary backfill reported completion. @Volatile because the IO coroutine
    // writes it and callers on other threads read it. cancelSummaryBackfill clears it so the same
    // user can be backfilled again.
    @Volatile
    private var summaryBackfillDoneForUser: String? = null

    // The recordings the completed backfill asked for; one completed since then is asked for too.
    @Volatile
    private var summaryBackfillDoneIds: List<Long> = emptyList()

    // Set while a backfill runs for this user id, so maybeBackfillSummaries returns early instead
    // of starting a second run for the same user.
    @Volatile
    private var summaryBackfillRunningForUser: String? = null

    // The running backfill coroutine, kept only so cancelSummaryBackfill can cancel it.
    @Volatile
    private var summaryBackfillJob: Job? = null

    // Reentrance guard for autoRetryFailedUploads. It is set inside the try and reset in the
    // finally, so an exception cannot leave it stuck at true.
    private var isRetryInProgress = false

    // Epoch milliseconds of the last stalled-upload check. Starting at 0 makes the first check run
    // at once.
    private var lastStalledUploadCheckMs = 0L

    // The delayed analytics log for a search. It is cancelled on every new query and on clear, so
    // only a query left unchanged for 600 ms gets logged.
    private var searchLogJob: Job? = null

    // Reads the summary-progress flag and stores it as openProcessingRows. OnRefresh calls this
    // again, so a changed flag is picked up without rebuilding the view model.
    private fun loadOpenProcessingRows() {
        screenModelScope.launch {
            val stepsEnabled = noteFeatureFlagsProvider.current().summaryProgressStepsEnabled
            setState { copy(openProcessingRows = stepsEnabled) }
        }
    }

    // Every collector started here runs in screenModelScope until the scope ends. The recording
    // list is not started here; it begins only when getRecordingList runs.
    init {
        observeUserName()
        observeUserSession()
        observeSortOption()
        observeUserSubs()
        observeLabels()
        observeUploadProgress()
        observeRecordingPullFailed()
        observeDownloadProgress()
        observeSharedFiles()
        observeShareErrors()
        observeCurrentStreak()
        observeCustomPrompts()
        observePendingInvites()
        updateStreak()
        // Paired with removeListener in onDispose; without the removal a disposed view model would
        // keep receiving playback callbacks.
        audioPlayer.addListener(this)
        loadRetryLimitMaxCount()
        loadOpenProcessingRows()
        observeTipContext()
    }

    // The home tip is picked from the own note count, the two tip flags and whether a capture is
    // running, and handed to the overlay coordinator.
    private fun observeTipContext() {
        // Mapping the state to the triple with distinctUntilChanged keeps unrelated state updates,
        // such as playback ticks, from re-running the tip choice. Only a change in note count, tip
        // flags or the recording flag produces a new combined value.
        screenModelScope.launch {
            combine(
                uiState
                    .map { Triple(it.ownRealNoteCount, it.tipAskAnythingEnabled, it.tipFoldersEnabled) }
                    .distinctUntilChanged(),
                audioRecordingManager.isRecordingFlow,
                HomeViewModelObserveTipContextClosure1x2(),
            ).collect(HomeViewModelObserveTipContextClosure1x3(this@HomeViewModel))
        }
    }

    // Values in the companion object are shared by every HomeViewModel in the process and outlive
    // any one instance.
    companion object {
        private const val REALTIME_OWNER = "home"
        private const val STALLED_UPLOAD_CHECK_INTERVAL_MS = 60_000L

        /**
         * A single lock for all instances, because it lives in the companion rather than in each
         * view model.
         */
        internal val sharedFileProcessingMutex = Mutex()

        /**
         * The shared file whose import failed with a retry offered. showCallImportFailure sets it,
         * and retryCallImport, DismissCallImportFailure and a successful import clear it. Being
         * static, it survives the view model that stored it.
         */
        private var lastFailedSharedFile: PickedFile? = null

        internal var currentlyProcessingFileId: String? = null

        // Identifies a shared file by its name and size.
        internal fun PickedFile.getUniqueFileId(): String = "${name}_${size}"
    }

    // Each pending-invite emission is passed to the collector bound to this view model, on
    // Dispatchers.IO, for the life of the scope.
    private fun observePendingInvites() {
        screenModelScope.launch(Dispatchers.IO) {
            organizationBootstrapper.pendingInvites.collect(
                HomeViewModelObservePendingInvitesClosure1x1(this@HomeViewModel)
            )
        }
    }

    // A one-off read for display. autoRetryFailedUploads asks the repository again rather than
    // using this state value.
    private fun loadRetryLimitMaxCount() {
        screenModelScope.launch(Dispatchers.IO) {
            val maxCount = recordRepository.getMaxRetryCount().toInt()
            setState {
                copy(
                    retryLimitMaxCount = maxCount
                )
            }
        }
    }

    // super.onDispose runs first, then the listener is detached before stop(), so a callback
    // caused by stopping cannot reach this state. Releasing "home" matches the acquire in
    // startRealtimeMonitoring, so the hold is dropped even if StopRealtimeMonitoring never
    // arrives.
    override fun onDispose() {
        super.onDispose()
        audioPlayer.removeListener(this)
        audioPlayer.stop()
        realtimeCoordinator.release("home")
    }

    // Each progress tick marks playback as running and clears errorString. The playing id is left
    // as it is.
    override fun onProgress(position: Long) {
        setState {
            copy(
                isPlaying = true,
                errorString = null,
                currentlyPlayingRecordingId = currentlyPlayingRecordingId,
                currentPosition = position
            )
        }
    }

    // Natural end of playback: clears the playing id and resets position and duration to 0, so no
    // row shows a partly played bar.
    override fun onCompletion() {
        setState {
            copy(
                isPlaying = false,
                currentlyPlayingRecordingId = null,
                currentPosition = 0,
                duration = 0
            )
        }
    }

    // Only logs the error; the playback fields in state are left as they are.
    override fun onError(error: Exception) {
        Napier.e("Audio player error", throwable = error)
    }

    // Three cases. If the same recording is playing, playback stops and resets. If another
    // recording or none is playing, the current one stops and the tapped one starts. If the file
    // is not on disk, a DownloadRecording event goes back through handleEvent; playback does not
    // start after the download.
    private fun handleTogglePlayPause(recording: Recording) {
        if (audioExportManager.doesRecordingFileExist(recording.fileName)) {
            if (currentState.isPlaying && currentState.currentlyPlayingRecordingId == recording.id) {
                audioPlayer.stop()
                setState {
                    copy(
                        isPlaying = false,
                        currentlyPlayingRecordingId = null,
                        currentPosition = 0,
                        duration = 0
                    )
                }
            } else {
                // Stopping first keeps a single recording playing; the state then points at the
                // new id.
                if (currentState.isPlaying) {
                    audioPlayer.stop()
                }
                audioPlayer.play(recording.fileName)
                setState {
                    copy(
                        isPlaying = true,
                        currentlyPlayingRecordingId = recording.id,
                        errorString = null
                    )
                }
            }
        } else {
            // on click when not file exists
            setEvent(HomeContract.Event.DownloadRecording(recording = recording))
        }
    }

    // The list starts as Loading so the UI shows progress until the first merged emission or an
    // Empty/Error result arrives.
    override fun createInitialState(): HomeContract.State {
        return HomeContract.State(
            recordingList = ResourceUiState.Loading(),
        )
    }

    // Runs on the caller's thread. Most branches only launch a coroutine or call setState and
    // return at once, so the work finishes after this returns.
    override fun handleEvent(event: HomeContract.Event) {
        when (event) {
            is HomeContract.Event.ImportNewRecording -> importNewRecording()
            is HomeContract.Event.DeleteRecording -> deleteRecording(recording = event.recording)
            is HomeContract.Event.RenameRecordingDisplayName -> renameRecordingDisplayName(event.recording, event.displayName)
            is HomeContract.Event.DeleteMultipleRecordings -> deleteMultipleRecordings(recordingSet = event.recordingSet)
            is HomeContract.Event.SearchRecordings -> searchRecordings(query = event.query)
            // clearSearch resets the query and the filtered list but leaves isSearchActive true.
            HomeContract.Event.ClearSearch -> clearSearch()
            HomeContract.Event.ActivateSearch -> {
                setState {
                    copy(
                        isSearchActive = true,
                    )
                }
            }

            is HomeContract.Event.SortRecordings -> handleSortRecordings(sortOption = event.sortOption)
            HomeContract.Event.ShowSortBottomSheet -> {
                setState { copy(showSortBottomSheet = true) }
            }
            HomeContract.Event.DismissSortBottomSheet -> {
                setState { copy(showSortBottomSheet = false) }
            }
            HomeContract.Event.GetRecordingsList -> getRecordingList()
            is HomeContract.Event.ExportRecording -> handleExportRecording(recording = event.recording)
            is HomeContract.Event.FilterByLabel -> {
                // The selected label is stored before filtering.
                setState {
                    copy(
                        selectedLabelId = event.labelId,
                    )
                }
                // handleLabelFiltering sets selectedLabelId again from the converted value. It
                // returns without changes while the list is not Success, so in that case only this
                // first update stays.
                handleLabelFiltering(event.labelId?.toLong())
            }
            is HomeContract.Event.ShowLabelBottomSheet -> {
                setState { copy(showLabelBottomSheet = true) }
            }
            is HomeContract.Event.DismissLabelBottomSheet -> {
                setState { copy(showLabelBottomSheet = false) }
            }
            is HomeContract.Event.RetryTranscription -> handleRetryTranscription(recording = event.recording)
            is HomeContract.Event.TogglePlayPause -> handleTogglePlayPause(event.recording)
            is HomeContract.Event.DownloadRecording -> handleDownloadRecording(recording = event.recording)
            HomeContract.Event.StartRealtimeMonitoring -> startRealtimeMonitoring()

            HomeContract.Event.StopRealtimeMonitoring -> stopRealtimeMonitoring()

            // Rereads the processing-rows flag before the refresh sync starts.
            HomeContract.Event.OnRefresh -> {
                loadOpenProcessingRows()
                handleRefresh()
            }

            is HomeContract.Event.OnShareClick -> handleShareClick(event.recording)
            is HomeContract.Event.OnExportToPdf -> handleExportToPdf(event.recording)
            is HomeContract.Event.OnExportAudio -> handleExportAudio(event.recording)
            is HomeContract.Event.NavigateToShare -> navigateToShare(event.recording)

            is HomeContract.Event.OnCreateShareLink -> handleCreateShareLink(event.recording)
            is HomeContract.Event.OnToggleShareLink -> handleToggleShareLink(event.recording)
            is HomeContract.Event.OnCopyShareLink -> handleCopyShareLink(event.recording)
            is HomeContract.Event.DismissShareLinkSheet -> handleDismissShareLinkSheet(event.recordingId)

            is HomeContract.Event.SelectLabelTab -> {
                // The name comes from the loaded labels by comparing id.toInt() with the event id.
                // A null id or an id not in the list gives "". For example, with labels [3
                // "Work"], id 3 gives "Work" and id 7 gives "".
                val labelName = event.labelId?.let { id ->
                    currentState.labels.firstOrNull { it.id.toInt() == id }?.name ?: ""
                } ?: ""
                setState {
                    copy(
                        selectedLabelName = labelName,
                        selectedLabelId = event.labelId,
                    )
                }
                // Runs the same filter-and-sort path as FilterByLabel once the tab name and id are
                // stored.
                handleLabelFiltering(event.labelId?.toLong())
            }

            is HomeContract.Event.DeleteRecordingAudioOnly -> deleteRecordingAudioOnly(event.recording)
            HomeContract.Event.ToggleLabelDropdown -> {
                setState { copy(showLabelDropdown = !showLabelDropdown) }
            }

            HomeContract.Event.DismissLabelDropdown -> {
                setState { copy(showLabelDropdown = false) }
            }

            // Clearing the limit too means a later SubscribeFromSharedFileDialog cannot log a
            // stale limit key.
            HomeContract.Event.DismissSharedFileSubscriptionDialog -> {
                setState { copy(showSharedFileSubscriptionDialog = false, sharedFileSubscriptionDialogLimit = null) }
            }

            is HomeContract.Event.SetTipFlags -> {
                setState {
                    copy(
                        tipAskAnythingEnabled = event.askAnythingEnabled,
                        tipFoldersEnabled = event.foldersEnabled,
                    )
                }
            }

            // Re-imports the stored failed file, if there is one.
            HomeContract.Event.RetryCallImport -> retryCallImport()
            // Dropping the stored file as well as the UI failure means a later retry finds nothing
            // to re-import.
            HomeContract.Event.DismissCallImportFailure -> {
                lastFailedSharedFile = null
                setState { copy(callImportFailure = null) }
            }
            is HomeContract.Event.OnPartialTranscriptClicked -> openPartialDialog(event.recordingId)
            // The three partial-transcript actions below are forwarded to the controller, which
            // updates partialDialog through the setter given at construction.
            HomeContract.Event.OnPartialDialogDismissed -> partialDialogController.dismiss()
            HomeContract.Event.OnPartialUpgradeClicked -> partialDialogController.upgradeTapped()
            HomeContract.Event.OnFullTranscriptionConfirmed -> partialDialogController.confirm()
            // The tap is logged only while a limit key is stored, then the dialog closes. This
            // branch starts no purchase flow.
            HomeContract.Event.SubscribeFromSharedFileDialog -> {
                currentState.sharedFileSubscriptionDialogLimit?.let { limit ->
                    analyticsHelper.logUpgradePromptTapped(limit, surface = "share")
                }
                setState { copy(showSharedFileSubscriptionDialog = false, sharedFileSubscriptionDialogLimit = null) }
            }
        }
    }

    // Returns quietly if the recording cannot be loaded or has no partial transcript, so the
    // dialog opens only when there is something to show.
    private fun openPartialDialog(recordingId: Int) {
        screenModelScope.launch {
            val recording = recordRepository.getRecording(recordingId).getOrNull() ?: return@launch
            val partial = recording.partialTranscript ?: return@launch
            partialDialogController.open(
                recordingId = recording.id,
                durationLabel = convertDurationToString(recording.duration),
                partial = partial,
            )
        }
    }

    // Asks the repository to reload recordings; ImportNewRecording after a shared-file import ends
    // up here.
    private fun importNewRecording() {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.updateRecordings(true)
        }
    }

    // Each username emission is passed to the collector bound to this view model, on
    // Dispatchers.IO.
    private fun observeUserName() {
        screenModelScope.launch(Dispatchers.IO) {
            settingsRepository.getUsername()
                .collect(HomeViewModelObserveUserNameClosure1x1(this@HomeViewModel))
        }
    }

    // getSessionStatus may return null. In that case nothing is collected and the coroutine ends
    // at once.
    private fun observeUserSession() {
        screenModelScope.launch {
            accountRepository.getSessionStatus()?.collect(HomeViewModelObserveUserSessionClosure1x1(this@HomeViewModel))
        }
    }

    // Cancelling before clearing means the old collector cannot write a list after the reset.
    // filteredRecordings is left as it is.
    internal fun stopRecordingList() {
        recordingListJob?.cancel()
        recordingListJob = null
        setState { state -> clearRecordingListState(state) }
    }

    /**
     * Resets playback fields along with the list, so no row is marked as playing or partly played
     * once the list is gone. For example, currentPosition goes back to 0 and currentlyPlayingRecordingId
     * goes to null.
     */
    private fun clearRecordingListState(state: HomeContract.State): HomeContract.State {
        // Same field set every time, so no row keeps a playing marker after the list is reset.
        return state.copy(
            recordingList = ResourceUiState.Loading(),
            isPlaying = false,
            currentPosition = 0L,
            currentlyPlayingRecordingId = null
        )
    }

    // Each stored sort option is passed to SortOptionCollector for the life of the scope.
    private fun observeSortOption() {
        screenModelScope.launch(Dispatchers.IO) {
            settingsRepository.getSortOption()
                .collect(SortOptionCollector(this@HomeViewModel))
        }
    }

    // Each subscription value is passed to the collector bound to this view model;
    // userIsSubscribed, read by the export handlers, is part of the state.
    private fun observeUserSubs() {
        screenModelScope.launch(Dispatchers.IO) {
            billingRepository.isSubscribed
                .collect(HomeViewModelObserveUserSubsClosure1x1(this@HomeViewModel))
        }
    }

    // Each streak value is passed to the collector bound to this view model.
    private fun observeCurrentStreak() {
        screenModelScope.launch(Dispatchers.IO) {
            preferenceRepository.getCurrentStreakFlow()
                .collect(HomeViewModelObserveCurrentStreakClosure1x1(this@HomeViewModel))
        }
    }

    // Each prompt list is passed to the collector bound to this view model.
    private fun observeCustomPrompts() {
        screenModelScope.launch(Dispatchers.IO) {
            customPromptRepository.getAllPrompts()
                .collect(HomeViewModelObserveCustomPromptsClosure1x1(this@HomeViewModel))
        }
    }

    // Fire-and-forget: a failure is only logged and state does not change.
    private fun updateStreak() {
        screenModelScope.launch(Dispatchers.IO) {
            userStatsRepository.updateAppOpenStreak()
                .onFailure { error ->
                    Napier.e("Failed to update streak: ${error.message}", error)
                }
        }
    }

    // Three steps in order: a Main-thread update before the delete, a Main-thread update only on
    // failure, and a final Main-thread update that runs whether or not the delete failed.
    private fun deleteMultipleRecordings(recordingSet: Set<Recording>) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelDeleteMultipleRecordingsClosure1x1(this@HomeViewModel))
            recordRepository.deleteMultipleRecordings(recordingSet).onFailure { error ->
                Napier.e("Error deleting the selected recordings: ${error.message}")
                withContext(Dispatchers.Main, HomeViewModelDeleteMultipleRecordingsClosure1x3x1(this@HomeViewModel))
            }
            // Runs whether or not the deletion succeeded
            withContext(Dispatchers.Main, HomeViewModelDeleteMultipleRecordingsClosure1x4x1(this@HomeViewModel))
        }
    }

    // Nothing runs on success; the Main-thread update runs only when the rename fails.
    private fun renameRecordingDisplayName(recording: Recording, displayName: String) {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.updateRecordingDisplayName(recording.id, displayName)
                .onFailure { e ->
                    Napier.e("Error updating recording displayName: ${e.message}")
                    withContext(Dispatchers.Main, HomeViewModelRenameRecordingDisplayNameClosure1x2x1(this@HomeViewModel))
                }
        }
    }

    // Wraps the delete in a Main-thread update before and after. A failure is only logged, and the
    // second update still runs.
    private fun deleteRecording(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingClosure1x1(this@HomeViewModel))
            recordRepository.deleteRecording(recording).onFailure { e ->
                Napier.e("Error deleting recording: ${e.message}")
            }
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingClosure1x4x1(this@HomeViewModel))
        }
    }

    // Same before/after pattern as deleteRecording; only the audio is removed by the repository
    // and a failure is only logged.
    private fun deleteRecordingAudioOnly(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingAudioOnlyClosure1x1(this@HomeViewModel))
            recordRepository.deleteRecordingAudioOnly(recording).onFailure { e ->
                Napier.e("Failed to delete recording audio: ${e.message}")
            }
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingAudioOnlyClosure1x3x1(this@HomeViewModel))
        }
    }

    // Also clears the done marker, so the next maybeBackfillSummaries for the same user runs again
    // even if the ids are the same. summaryBackfillDoneIds is not reset, but it is only compared
    // while the done marker matches.
    internal fun cancelSummaryBackfill() {
        summaryBackfillJob?.cancel()
        summaryBackfillJob = null
        summaryBackfillRunningForUser = null
        summaryBackfillDoneForUser = null
    }

    /**
     * Localiza recordings sem summary (ate 100) e popula em background.
     * Ja tenta apenas uma vez por gravacao.
     */
    internal fun maybeBackfillSummaries(recordings: List<RecordingWithLabels>) {
        // No signed-in user means no backfill.
        val uid = UserSession.userId?.toString() ?: return
        if (recordings.isEmpty()) return
        // At most one run per user at a time.
        if (summaryBackfillRunningForUser == uid) return

        // Candidates are sorted by the descending comparator, capped at 100 and turned into Long
        // ids. The cap keeps one pass to a bounded batch for the repository.
        val candidates = recordings.asSequence()
            .filter {
                // Only own recordings with a completed transcription and a null, empty or blank
                // summary qualify.
                isBackfillCandidate(it) && it.summaryPreview.isNullOrBlank()
            }
            .sortedWith(HomeViewModelMaybeBackfillSummariesInlinedSortedByDescendingClosure())
            .take(100)
            .map { backfillRecordingId(it) }
            .toList()

        // None after one completed for the current user, unless a recording completed since (its
        // summary reaches the list only here while its note is not open).
        if (candidates.isEmpty() || (summaryBackfillDoneForUser == uid && summaryBackfillDoneIds.containsAll(candidates))) return

        // Set before launching, so a call that arrives while the coroutine starts already sees the
        // run in progress.
        summaryBackfillRunningForUser = uid
        summaryBackfillJob = screenModelScope.launch(Dispatchers.IO) {
            try {
                // The ids count as done only if the repository reports completion and the same
                // user is still signed in. A run that ends after a user switch does not mark the
                // new user's state.
                val completed = insightRepository.backfillSummaries(uid, candidates)
                if (completed && UserSession.userId?.toString() == uid) {
                    summaryBackfillDoneForUser = uid
                    summaryBackfillDoneIds = candidates
                }
            } finally {
                // The running marker is released only if it still names this user;
                // cancelSummaryBackfill may already have cleared it.
                if (summaryBackfillRunningForUser == uid) {
                    summaryBackfillRunningForUser = null
                }
            }
        }
    }

    // Starts two independent coroutines: one streams the merged list into state and one syncs with
    // the server. The UI gets local rows without waiting for the network.
    internal fun getRecordingList() {
        // background sync starts
        recordingSyncsInFlight.update { it + 1 }
        setState { copy(isSyncingRecordings = true) }

        // Stream own and shared recordings
        recordingListJob?.cancel()
        // Cancelling the old job first keeps one stream writing recordingList. The catch below
        // rethrows that cancellation, so it does not show an Error state.
        recordingListJob = screenModelScope.launch(Dispatchers.IO) {
            // Without a user there is nothing to stream; the list is shown empty, but the in-flight
            // sync counter is still released by the sync coroutine.
            if (UserSession.userId == null) {
                withContext(Dispatchers.Main) {
                    setState { copy(recordingList = ResourceUiState.Empty) }
                }
                return@launch
            }
            try {
                // Both onEach hooks run on every own-row emission, in this order, before the rows
                // reach combine.
                val ownRecordingsFlow = observeNoteRowsUseCase()
                    .onEach { rows ->
                        Napier.d("observeNoteRowsUseCase ${rows.size}")
                        HomeViewModelGetRecordingListOwnRecordingsFlowClosure3x1(this@HomeViewModel)(rows)
                    }
                    .onEach { rows ->
                        Napier.d("observeNoteRowsUseCase withSession: ${rows.size} rows")
                        HomeViewModelGetRecordingListOwnRecordingsFlowClosure3x2(this@HomeViewModel)(rows)
                    }
                // Own rows come first, then shared rows converted with toRecordingWithLabels. An
                // emission of either flow yields a new merged list; nothing is emitted until both
                // flows have emitted once.
                combine(
                    ownRecordingsFlow,
                    observeSharedRecordingsUseCase()
                ) { own, shared -> own + shared.map { it.toRecordingWithLabels() } }
                    .collect(RecordingListCollector(this@HomeViewModel, this))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure turns the whole list into Error, not only the shared or own
                // part.
                Napier.e("Error loading recordings: ${e.message}")
                withContext(Dispatchers.Main) {
                    setState {
                        copy(recordingList = ResourceUiState.Error())
                    }
                }
            }
        }
        // Background sync – fire and forget, never blocks the UI
        screenModelScope.launch(Dispatchers.IO) {
            Napier.d("Syncing recordings...")
            try {
                // If the sync throws, the finally still lowers the counter, but launchAttendeeSync
                // is skipped and the exception leaves this coroutine.
                recordRepository.syncAndUpdateRecordings()
            } finally {
                // Always decrement, even if syncAndUpdateRecordings throws,
                // so isRecordingsSyncing does not stay true.
                val remaining = recordingSyncsInFlight.updateAndGet { it - 1 }
                // NonCancellable lets the flag update run even when the scope is being cancelled,
                // so isSyncingRecordings is not left true.
                withContext(Dispatchers.Main + NonCancellable) {
                    setState { copy(isSyncingRecordings = remaining > 0) }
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
        // Each call launches its own coroutine, but only one passes the tryLock.
        screenModelScope.launch(Dispatchers.IO) {
            // Returning here skips the try, so unlock in the finally runs only for a coroutine
            // that holds the lock.
            if (!attendeeSyncMutex.tryLock()) return@launch
            try {
                try {
                    // A point 60 days back in local time. For example, run at noon on day 100,
                    // every recording from noon on day 40 onward qualifies.
                    val cutoff = Clock.System.now()
                        .minus(60.toDuration(DurationUnit.DAYS))
                        .toLocalDateTime(TimeZone.currentSystemDefault())
                    // A one-time snapshot of the first emission. Only recordings with a remoteId
                    // (already on the server) from the last 60 days count, newest first, capped at
                    // 500.
                    val localIds = recordRepository.getRecordings().first()
                        .filter { it.remoteId != null && it.dateTime >= cutoff }
                        .sortedByDescending { it.dateTime }
                        .take(500)
                        .map { it.id }
                    // A failed Result is logged as a warning; it does not reach state.
                    syncRecordingAttendees(localRecordingIds = localIds)
                        .onFailure { Napier.w("Attendee sync after Home sync failed: ${it.message}") }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Napier.w("Attendee sync after Home sync failed: ${e.message}")
                }
            } finally {
                // Always released once acquired, even on cancellation, so later syncs can run.
                attendeeSyncMutex.unlock()
            }
        }
    }

    // Retries uploads that ended in ERROR. Guards run in order: signed-in user, stall check,
    // reentrance, then filtering.
    internal suspend fun autoRetryFailedUploads(recordingWithLabels: List<RecordingWithLabels>) {
        if (com.peldedex.zentetro.domain.UserSession.userId == null) {
            Napier.d("Auto-retry skipped: no signed-in user")
            return
        }
        
        // The stall check matters only while some recording is marked UPLOADING.
        val hasUploadingRecordings = recordingWithLabels.any {
            it.recording.transcriptionStatus == com.peldedex.zentetro.domain.model.TranscriptStatus.UPLOADING.status
        }
        
        if (hasUploadingRecordings) {
            val now = Clock.System.now().toEpochMilliseconds()
            // Check for stalled uploads at most once a minute
            if (now - lastStalledUploadCheckMs >= STALLED_UPLOAD_CHECK_INTERVAL_MS) {
                lastStalledUploadCheckMs = now
                // runCatching also catches cancellation, so it is rethrown below; any other
                // failure counts as 0 stalled uploads.
                val stalledCount = runCatching {
                    recordRepository.failStalledUploads()
                }.getOrElse {
                    if (it is CancellationException) throw it
                    Napier.w("Stalled-upload check failed: ${it.message}")
                    0
                }
                // If uploads were just marked stalled, this pass ends without retrying anything; a
                // later call handles them.
                if (stalledCount > 0) return
            }
        }
        
        // Guards overlapping calls; the flag is set and reset inside the try below.
        if (isRetryInProgress) {
            Napier.d("Auto-retry already in progress, skipping")
            return
        }
        
        try {
            isRetryInProgress = true
            
            // Read fresh on each pass; the state copy loaded at startup is not used.
            val maxRetries = recordRepository.getMaxRetryCount()
            
            // A recording qualifies only if its file is on the device, its status is ERROR with no
            // upload progress, and retryCount < maxRetries. For example, with maxRetries 3,
            // retryCount 2 qualifies and 3 does not.
            val recordingsNeedingRetry = recordingWithLabels.filter { recording ->
                val hasFileLocally = audioExportManager.doesRecordingFileExist(recording.recording.fileName)
                val hasActiveUpload = recording.recording.transcriptionStatus == com.peldedex.zentetro.domain.model.TranscriptStatus.UPLOADING.status && 
                    recording.uploadProgress > 0f
                val needsUploadRetry = recording.recording.transcriptionStatus == com.peldedex.zentetro.domain.model.TranscriptStatus.ERROR.status &&
                                       recording.recording.transcriptionStatus != com.peldedex.zentetro.domain.model.TranscriptStatus.COMPLETED.status &&
                                       recording.recording.transcriptionStatus != com.peldedex.zentetro.domain.model.TranscriptStatus.TRANSCRIBING.status &&
                                       !hasActiveUpload
                val isBelowMaxRetries = recording.recording.retryCount < maxRetries
                
                hasFileLocally && needsUploadRetry && isBelowMaxRetries
            }
            
            if (recordingsNeedingRetry.isEmpty()) {
                Napier.d("No recordings need upload retry")
                return
            }
            
            Napier.d("Found ${recordingsNeedingRetry.size} recordings that need upload retry")
            recordingsNeedingRetry.forEach { recording ->
                Napier.d("Will retry: ${recording.recording.fileName} - Status: ${recording.recording.transcriptionStatus}, Progress: ${recording.uploadProgress}")
            }
            
            // The retrying flag brackets the uploads so the UI can show progress while they run.
            withContext(Dispatchers.Main) {
                setState { copy(isRetryingUploads = true) }
            }
            
            // Retry at most three recordings per pass
            recordingsNeedingRetry.take(3).forEach { recording ->
                try {
                    Napier.d("Auto-retrying upload for recording: ${recording.recording.fileName}")
                    
                    // Each recording is tried on its own; an exception is logged so the remaining
                    // ones are still attempted.
                    recordRepository.retryRecordingUpload(recording.recording)
                    
                } catch (e: Exception) {
                    Napier.e("Auto-retry failed for recording ${recording.recording.fileName}: ${e.message}")
                }
            }
            
            withContext(Dispatchers.Main) {
                setState { copy(isRetryingUploads = false) }
            }
        } finally {
            isRetryInProgress = false
        }
    }

    // The query is stored even before the list loads, but filtering only happens once
    // recordingList is Success; until then filteredRecordings is left unchanged.
    private fun searchRecordings(query: String) {
        setState { copy(searchQuery = query) }
        searchLogJob?.cancel()

        val currentSuccess = currentState.recordingList as? ResourceUiState.Success
        val currentList = currentSuccess?.data ?: return

        // An empty query shows the whole list and starts no analytics timer.
        if (query.isEmpty()) {
            // Clear the search and show the full list immediately
            setState { copy(filteredRecordings = null) }
        } else {
            // Filter the current list directly
            val filteredRecordings = searchNotesUseCase(currentList, query)
            // Results come from the list held in state, so rows that arrive later are not searched
            // until the query changes again.
            setState {
                copy(filteredRecordings = filteredRecordings)
            }
            // Log the search only once the query has settled
            searchLogJob = screenModelScope.launch {
                delay(600)
                analyticsHelper.logNotesSearched(query.length, filteredRecordings.size)
            }
        }
    }

    // Cancelling the pending log means a query cleared before 600 ms is never reported.
    private fun clearSearch() {
        searchLogJob?.cancel()
        setState {
            copy(
                searchQuery = "",
                filteredRecordings = null
            )
        }
    }

    // The option is saved first, so it persists even when the list has not loaded and no sorting
    // happens.
    private fun handleSortRecordings(sortOption: SortOption) {
        settingsRepository.saveSortOption(sortOption.ordinal)
        val currentData = currentState.recordingList as? ResourceUiState.Success<List<RecordingWithLabels>> ?: return
        val listToSort = currentState.filteredRecordings ?: currentData.data

        // Sort the list
        val sortedList = when (sortOption) {
            SortOption.TIME_DESC -> listToSort.sortedByDescending { it.recording.dateTime }
            SortOption.TIME_ASC -> listToSort.sortedBy { it.recording.dateTime }
            SortOption.DURATION_DESC -> listToSort.sortedByDescending { it.recording.duration }
            SortOption.DURATION_ASC -> listToSort.sortedBy { it.recording.duration }
            SortOption.NAME_DESC -> listToSort.sortedByDescending { it.recording.displayName }
            SortOption.NAME_ASC -> listToSort.sortedBy { it.recording.displayName }
        }
        // The sorted list goes back to whichever list was sorted. With a search or label filter
        // active only filteredRecordings changes, and the full list keeps its old order.
        if (currentState.filteredRecordings == null) {
            setState {
                copy(recordingList = ResourceUiState.Success(sortedList))
            }
        }
        else {
            setState {
                copy(filteredRecordings = sortedList)
            }
        }
    }

    // Missing file gives an error dialog, a subscriber exports, and a non-subscriber gets the
    // premium dialog.
    private fun handleExportRecording(recording: Recording) {
        if (!audioExportManager.doesRecordingFileExist(recording.fileName)) {
            setState {
                copy(
                    error = ErrorDialogContent(
                        Res.string.transcript_no_recording_title,
                        Res.string.upload_retry_no_recording_message
                    )
                )
            }
        } else {
            if (currentState.userIsSubscribed) {
                screenModelScope.launch(Dispatchers.IO) {
                    // The full path joins the recording folder and the file name.
                    val fullPath = "${audioRecordingManager.folderPath}/${recording.fileName}"
                    audioExportManager.exportAudioFile(fullPath).onFailure { error ->
                        Napier.e("Export failed", error)
                        withContext(Dispatchers.Main) { }
                    }
                }
            } else {
                setState {
                    copy(
                        showExportPremiumDialog = true,
                    )
                }
            }
        }
    }

    // The Main-thread updates bracket the retry. Afterwards getRecordingList restarts the stream
    // and a sync, which raises the sync counter again.
    private fun handleRetryTranscription(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelHandleRetryTranscriptionClosure1x1(this@HomeViewModel))

            recordRepository.retryRecordingUpload(recording)
                .onSuccess {
                    Napier.d("Retry upload successful for recording: ${recording.fileName}")
                }
                .onFailure { error ->
                    Napier.e("Failed to retry upload: ${error.message}")

                    // A RetryLimitExceededException shows no dialog; any other failure shows the
                    // missing-recording error.
                    when (error) {
                        // No error dialog once the retry limit is reached
                        is RetryLimitExceededException -> {
                        }

                        else -> {
                            setState {
                                copy(
                                    error = ErrorDialogContent(
                                        Res.string.transcript_no_recording_title,
                                        Res.string.upload_retry_no_recording_message
                                    )
                                )
                            }
                        }
                    }
                }
            withContext(Dispatchers.Main, HomeViewModelHandleRetryTranscriptionClosure1x4x1(this@HomeViewModel))
            withContext(Dispatchers.Main) {
                // Called on Main, like the handleEvent path, so the list job and the sync start
                // from the same thread either way.
                getRecordingList()
            }
        }
    }

    // Public so the UI can close the premium dialog without going through an event.
    fun dismissExportPremiumDialog() {
        setState { copy(showExportPremiumDialog = false) }
    }

    // Clears only error; errorString is left as it is.
    fun clearError() {
        setState { copy(error = null) }
    }

    private fun observeLabels() {
        screenModelScope.launch(Dispatchers.IO) {
            // Collection runs for as long as screenModelScope lives, and each emission replaces
            // the label list.
            labelRepository.labelsStream.collect { labels ->
                setState {
                    copy(
                        labels = labels
                    )
                }
            }
        }
    }

    // Filters the loaded list by label and re-sorts it by the stored sort option. If the list is
    // not Success, it returns without touching state.
    private fun handleLabelFiltering(labelId: Long?) {
        val state = currentState
        // Using the full Success list means a label filter replaces any search result held in
        // filteredRecordings.
        val currentList = (state.recordingList as? ResourceUiState.Success)?.data ?: return

        // 먼저 라벨 필터링 적용
        val filteredList = if (labelId == null) {
            currentList // 모든 녹음 표시
        } else {
            // A recording matches if any of its labels has the requested id.
            currentList.filter { recordingWithLabels ->
                recordingWithLabels.labels.any { label -> label.id == labelId }
            }
        }

        // 그 다음 현재 정렬 옵션에 따라 정렬 적용
        val sortedAndFilteredList = when (state.sortOption) {
            // Each option uses its own comparator, in the same order as handleSortRecordings, so a
            // filtered list shows the same order as the full one.
            SortOption.TIME_DESC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure())
            SortOption.TIME_ASC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByClosure())
            SortOption.DURATION_DESC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure2())
            SortOption.DURATION_ASC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByClosure2())
            SortOption.NAME_DESC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure3())
            SortOption.NAME_ASC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByClosure3())
        }

        // A null label clears filteredRecordings, so the full list shows again; the sorted copy
        // built above is then discarded.
        setState {
            copy(
                selectedLabelId = labelId?.toInt(),
                filteredRecordings = if (labelId == null) null else sortedAndFilteredList
            )
        }
    }

    // Sequence: a Main-thread start update, sync, attendee sync on success, an error update
    // carrying the exception on failure, and a Main-thread end update in the finally.
    private fun handleRefresh() {
        screenModelScope.launch(Dispatchers.IO) {
            // 새로고침 시작
            withContext(Dispatchers.Main, HomeViewModelHandleRefreshClosure1x1(this@HomeViewModel))

            try {
                // If this throws, launchAttendeeSync is skipped and the catch runs.
                recordRepository.syncAndUpdateRecordings()

                launchAttendeeSync()

            } catch (e: Exception) {
                Napier.e("Error refreshing recordings: ${e.message}")
                withContext(Dispatchers.Main, HomeViewModelHandleRefreshClosure1x2(this@HomeViewModel, e))
            } finally {
                // 새로고침 완료
                withContext(Dispatchers.Main, HomeViewModelHandleRefreshClosure1x3(this@HomeViewModel))
            }
        }
    }

    // Each pull-failure event is passed to the collector bound to this view model, on the main
    // scope dispatcher.
    private fun observeRecordingPullFailed() {
        screenModelScope.launch {
            recordRepository.recordingPullFailed.collect(HomeViewModelObserveRecordingPullFailedClosure1x1(this@HomeViewModel))
        }
    }

    // Upload progress values are collected on Dispatchers.IO for the life of the scope.
    private fun observeUploadProgress() {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.uploadProgress.collect(HomeViewModelObserveUploadProgressClosure1x1(this@HomeViewModel))
        }
    }

    // Download progress values are collected on Dispatchers.IO for the life of the scope.
    private fun observeDownloadProgress() {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.downloadProgress.collect(HomeViewModelObserveDownloadProgressClosure1x1(this@HomeViewModel))
        }
    }

    // Public pass-through so the UI can check for a local file without touching the export
    // manager.
    fun doesRecordingFileExist(recordingFileName: String): Boolean {
        return audioExportManager.doesRecordingFileExist(recordingFileName)
    }

    // Success is only logged; only failure runs a Main-thread update.
    private fun handleDownloadRecording(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            val result = recordRepository.downloadRecording(recording)
            result.onSuccess {
                Napier.d("Recording downloaded successfully")
            }.onFailure {
                Napier.e("Failed to download recording", it)
                withContext(Dispatchers.Main, HomeViewModelHandleDownloadRecordingClosure1x2x1(this@HomeViewModel))
            }
        }
    }

    // "home" is the key this screen uses; onDispose releases the same key.
    private fun startRealtimeMonitoring() {
        Napier.d("HomeViewModel: Starting realtime monitoring")
        realtimeCoordinator.acquire("home")
    }

    // Releases the same key acquired in startRealtimeMonitoring.
    private fun stopRealtimeMonitoring() {
        Napier.d("HomeViewModel: Stopping realtime monitoring")
        realtimeCoordinator.release("home")
    }

    // Loads the transcript from the repository when a completed audio note has none in memory.
    private suspend fun recordingWithTranscript(recording: Recording): Recording? {
        // Returns the recording as given for text notes, recordings that already carry a
        // transcript, and transcripts that are not COMPLETED; only a completed audio note without
        // transcript bytes is fetched.
        if (recording.noteType == NoteType.TEXT.type ||
            recording.transcript != null ||
            recording.transcriptionStatus != TranscriptStatus.COMPLETED.status) {
            return recording
        }
        // While this is true, handleShareClick, handleExportToPdf and navigateToShare return at
        // once, so repeated taps do not start parallel fetches.
        setState { it.copy(isPreparingShare = true) }
        val full = try {
            recordRepository.getRecording(recording.id).getOrNull()
        } finally {
            setState { it.copy(isPreparingShare = false) }
        }
        // A failed fetch or a fetched row still without a transcript shows the generic error and
        // returns null, and every caller stops there.
        if (full?.transcript == null) {
            setState {
                it.copy(
                    isPreparingShare = false,
                    error = ErrorDialogContent(
                        title = Res.string.error_title,
                        message = Res.string.error_generic_message,
                    )
                )
            }
            return null
        }
        return full
    }

    // Text notes share textContent and audio notes share the transcript bytes decoded as UTF-8; a
    // missing value shares "".
    private fun handleShareClick(recording: Recording) {
        if (currentState.isPreparingShare) return
        screenModelScope.launch {
            val full = recordingWithTranscript(recording) ?: return@launch
            val text = if (full.noteType == NoteType.TEXT.type) {
                full.textContent
            } else {
                full.transcript?.decodeToString()
            }
            shareText(text ?: "")
        }
    }

    // Result failures and thrown exceptions both end in the same generic error dialog.
    private fun handleExportToPdf(recording: Recording) {
        if (currentState.isPreparingShare) return
        screenModelScope.launch {
            try {
                val full = recordingWithTranscript(recording) ?: return@launch
                // Prefers the transcript and falls back to textContent, then to "".
                val transcript = full.transcript?.decodeToString() ?: full.textContent ?: ""
                // The title and date come from the recording passed in, not from the fetched copy.
                val title = "${getString(Res.string.top_bar_transcript)}: ${recording.displayName}"
                val date = recording.dateTime.toUserFriendlyFormat()

                pdfExporter.exportTranscriptToPdf(title, transcript, date)
                    .onFailure { error ->
                        Napier.e("PDF export failed", error)
                        setState {
                            it.copy(
                                error = ErrorDialogContent(
                                    title = Res.string.error_title,
                                    message = Res.string.error_generic_message,
                                )
                            )
                        }
                    }
            } catch (e: Exception) {
                Napier.e("PDF export error", e)
                setState {
                    it.copy(
                        error = ErrorDialogContent(
                            title = Res.string.error_title,
                            message = Res.string.error_generic_message,
                        )
                    )
                }
            }
        }
    }

    // The file check comes before the subscription check, so a missing file shows the not-found
    // error even to non-subscribers.
    private fun handleExportAudio(recording: Recording) {
        if (!audioExportManager.doesRecordingFileExist(recording.fileName)) {
            setState { it.copy(error = ErrorDialogContent(
                title = Res.string.platform_file_not_found_title,
                message = Res.string.platform_file_not_found_message,
            )) }
            return
        }

        // Exporting audio needs a subscription
        if (!currentState.userIsSubscribed) {
            // Here a non-subscriber gets showPaywall, while handleExportRecording shows
            // showExportPremiumDialog.
            setState { it.copy(showPaywall = true) }
            return
        }

        screenModelScope.launch {
            try {
                // Same path rule as handleExportRecording: folder plus file name.
                val filePath = "${audioRecordingManager.folderPath}/${recording.fileName}"

                audioExportManager.exportAudioFile(filePath)
                    .onFailure { error ->
                        Napier.e("Audio export failed", error)
                        setState { it.copy(
                            error = ErrorDialogContent(
                                title = Res.string.error_title,
                                message = Res.string.error_generic_message,
                            )
                        ) }
                    }
            } catch (e: Exception) {
                Napier.e("Audio export error", e)
                setState { it.copy(
                    error = ErrorDialogContent(
                        title = Res.string.error_title,
                        message = Res.string.error_generic_message,
                    )
                ) }
            }
        }
    }

    // Builds ShareContent from the complete recording and hands it to the share screen as an
    // effect.
    private fun navigateToShare(initial: Recording) {
        if (currentState.isPreparingShare) return
        screenModelScope.launch {
            val recording = recordingWithTranscript(initial) ?: return@launch
            // A parse failure gives null transcriptData; the share screen still gets rawContent.
            val transcriptData = try {
                parseTranscriptData(recording)
            } catch (e: Exception) {
                null
            }
            // An audio path is passed only for audio notes whose audio is not deleted and whose
            // file is on the device; otherwise it is null.
            val audioFilePath = if (recording.noteType != NoteType.TEXT.type && !recording.audioDeleted) {
                if (audioExportManager.doesRecordingFileExist(recording.fileName)) {
                    "${audioRecordingManager.folderPath}/${recording.fileName}"
                } else null
            } else null

            // Raw text is the decoded transcript, else textContent, else "".
            val currentTranscript = recording.transcript?.decodeToString() ?: recording.textContent ?: ""
            // hasSegments is true only when the transcript parsed as a JSON segment list.
            val shareContent = ShareContent(
                transcriptData = transcriptData,
                rawContent = currentTranscript,
                recordingName = recording.displayName,
                recordingDateTime = recording.dateTime.toUserFriendlyFormat(),
                noteType = recording.noteType,
                recordingId = recording.id,
                audioFilePath = audioFilePath,
                contentLabel = if (recording.noteType == NoteType.TEXT.type) "Note" else "Transcript",
                hasSegments = transcriptData is TranscriptData.Segmented,
            )
            setEffect { HomeContract.Effect.NavigateToShareScreen(shareContent) }
        }
    }

    // Text notes give RichText from textContent, or null without it. Audio transcripts are tried
    // as a JSON segment list, then as HTML, then taken as plain text.
    private fun parseTranscriptData(recording: Recording): TranscriptData? {
        if (recording.noteType == NoteType.TEXT.type) {
            return recording.textContent?.let { TranscriptData.RichText(it) }
        }

        // No transcript bytes gives null.
        val transcriptString = recording.transcript?.decodeToString() ?: return null
        val trimmedString = transcriptString.trim()

        return try {
            // Only a trimmed string that both starts with "[" and ends with "]" is treated as
            // JSON. For example, "[{...}]" is parsed, and "[note] hello" falls through to the HTML
            // and plain-text checks.
            if (trimmedString.startsWith("[") && trimmedString.endsWith("]")) {
                // The same lenient settings as configureTranscriptJson, built on each call.
                val json = Json { ignoreUnknownKeys = true; isLenient = true }
                val segments = json.decodeFromString<List<TranscriptSegment>>(trimmedString)
                TranscriptData.Segmented(segments)
            } else if (isHtmlContent(trimmedString)) {
                // The untrimmed string is kept for RichText and PlainText; trimming is used only
                // for the checks.
                TranscriptData.RichText(transcriptString)
            } else {
                TranscriptData.PlainText(transcriptString)
            }
        } catch (e: Exception) {
            // Malformed JSON falls back to plain text instead of failing the share.
            TranscriptData.PlainText(transcriptString)
        }
    }

    private fun observeShareErrors() {
        // Each rejected file name is cleared on the receiver and shown as an error dialog.
        screenModelScope.launch(Dispatchers.IO) {
            fileShareReceiver.shareError.collect(ShareErrorCollector<Unit>(this@HomeViewModel))
        }
    }

    // The first pair comes only after both flows have emitted once.
    private fun observeSharedFiles() {
        screenModelScope.launch(Dispatchers.IO) {
            // Combine subscription status with shared files
            combine(
                billingRepository.isSubscribed,
                fileShareReceiver.sharedFile
            ) { isSubscribed, sharedFile ->
                Pair(isSubscribed, sharedFile)
            }
                .distinctUntilChangedBy { it.second }
                .collect(SharedFilesCollector(this@HomeViewModel))
        }
    }

    // On success it clears the stored failure, charges usage, logs analytics, completes the import
    // tip and asks for a reload. Any failure, returned or thrown, goes to showCallImportFailure as
    // Generic.
    internal suspend fun processAndImportSharedFile(sharedFile: PickedFile) {
        try {
            val result = fileShareReceiver.processSharedFile(sharedFile)
            
            if (result.isSuccess) {
                val filePath = result.getOrNull()!!
                Napier.d("HomeViewModel: Successfully processed shared file to: $filePath")
                // Clearing here means a stale file cannot be retried after a later success.
                lastFailedSharedFile = null // Clear any previous error state
                
                // Charge the import against the usage counters
                importUsageCharges(sharedFile.duration, UsageCounterType.SHARE_TO_APP_IMPORTS).forEach {
                    // Each charge from importUsageCharges is consumed in order.
                    consumeUsageUseCase(it)
                }
                // Track share import completion
                trackShareImportCompleted()
                // Complete the share-to-app import tip
                completeTipUseCase(TipId.HOME_IMPORT).onFailure { e ->
                    Napier.w("Complete HOME_IMPORT failed: ${e.message}")
                }
                // Trigger refresh on the main thread
                withContext(Dispatchers.Main) {
                    // Goes through handleEvent to importNewRecording, so the list reloads after
                    // the import.
                    setEvent(Event.ImportNewRecording)
                }
            } else if (result.isFailure) {
                val exception = result.exceptionOrNull()!!
                Napier.e("HomeViewModel: Failed to process shared file", exception)
                
                // Show a generic import failure
                val reason = CallImportFailureReason.Generic
                
                showCallImportFailure(sharedFile, reason)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("HomeViewModel: Exception processing shared file", e)

            val reason = CallImportFailureReason.Generic
            
            showCallImportFailure(sharedFile, reason)
        }
    }

    // ── Shared / call import ──────────────────────────────────────────────────

    private suspend fun showCallImportFailure(file: PickedFile?, reason: CallImportFailureReason) {
        // Report failure reason to analytics.
        val reasonStr = if (reason == CallImportFailureReason.TooShort) "too_short" else "error"
        // TooShort maps to "too_short" and every other reason to "error"; the event is logged only
        // if the failure falls within the call-guide window.
        trackShareImportFailed(reasonStr)
        // Time the call-recording guide was finished, if any.
        val guideFinishedAt    = preferenceRepository.callRecordingGuideFinishedAt()
        // True when the import can be attributed to the call-recording guide.
        val isFromCallGuide    = minutesSinceCallGuide(guideFinishedAt, Clock.System.now().toEpochMilliseconds()) != null
        // Example: a Generic failure outside the guide window gets the plain dialog; TooShort, or
        // any failure within the window, gets the failure card. canRetry is true only when a file
        // is given.
        val shouldShowRetry = isFromCallGuide || reason != CallImportFailureReason.Generic
        if (shouldShowRetry) {
            // Store the file so the retry action can re-import it.
            lastFailedSharedFile = file
            // The failure card is set on Main, as with the other state changes here.
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        callImportFailure = CallImportFailure(
                            reason = reason,
                            canRetry = file != null
                        ),
                    )
                }
            }
        } else {
            // Generic failures outside the call guide get a plain error dialog.
            lastFailedSharedFile = null
            // Generic failures outside the guide window get this plain error dialog, with no
            // stored file and no retry.
            val errorDialog =
                ErrorDialogContent(
                    title = Res.string.error_title,
                    message = Res.string.error_generic_message,
                )
            withContext(Dispatchers.Main) { setState { copy(error = errorDialog) } }
        }
    }

    /** Re-imports the last failed shared file. */
    private fun retryCallImport() {
        // Grab the stored file before clearing state.
        val file = lastFailedSharedFile
        // The UI and the stored file are cleared before anything runs, so a second tap finds no
        // file and returns.
        setState { copy(callImportFailure = null) }
        lastFailedSharedFile = null
        if (file == null) return
        // Main-thread updates bracket the re-import, the closing one in a finally. A new failure
        // can store the file again, which allows another retry.
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelRetryCallImportClosure2x1(this@HomeViewModel))
            try {
                // Re-process the file.
                processAndImportSharedFile(file)
            } finally {
                withContext(Dispatchers.Main, HomeViewModelRetryCallImportClosure2x2(this@HomeViewModel))
            }
        }
    }

    // ── Call import analytics helpers ─────────────────────────────────────────

    /**
     * Logs a completed import when it can be attributed to the call-recording guide.
     */
    private suspend fun trackShareImportCompleted() {
        // Time the call-recording guide was finished, if any.
        val guideFinishedAt = preferenceRepository.callRecordingGuideFinishedAt()
        // A null result means the import is not attributed to the call-recording guide, so nothing
        // is logged.
        val minutesSinceGuide = minutesSinceCallGuide(guideFinishedAt, Clock.System.now().toEpochMilliseconds())
        // Report successful import to analytics.
        if (minutesSinceGuide != null) {
            // The platform name is lowercased for the analytics event.
            val platformName = platform.os.name.lowercase()
            analyticsHelper.logCallRecordingImportCompleted(platformName, minutesSinceGuide)
        }
    }

    /**
     * Logs a failed import when it can be attributed to the call-recording guide.
     */
    internal suspend fun trackShareImportFailed(reason: String) {
        // Time the call-recording guide was finished, if any.
        val guideFinishedAt = preferenceRepository.callRecordingGuideFinishedAt()
        // Same attribution rule as trackShareImportCompleted: no log when minutesSinceCallGuide
        // returns null.
        val minutesSinceGuide = minutesSinceCallGuide(guideFinishedAt, Clock.System.now().toEpochMilliseconds())
        // Report failure reason to analytics.
        if (minutesSinceGuide != null) {
            analyticsHelper.logCallRecordingImportFailed(reason)
        }
    }

    /**
     * Decides whether a just-shared file may be imported: its duration must be known and not too
     * short, it must fit the per-import length caps and, for non-subscribers, the monthly-minutes
     * limit. Returns null when acceptable — also when the feature-access check itself errors
     * (fail-open). Each rejection sets its own dialog, failure or upgrade-sheet state before
     * returning, so callers only need the returned value to stop the import.
     */
    suspend fun validateSharedFileDuration(file: PickedFile, isSubscribed: Boolean): SharedFileRejection? {
        // A negative duration means unknown. Zero passes this check and is left to
        // isTooShortToImport.
        if (file.duration < 0.0) {
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        errorString = ErrorDialogContentString(
                            title = getStringOutsideComposable(Res.string.audio_duration_unknown_title),
                            message = getStringOutsideComposable(Res.string.audio_duration_unknown_message),
                        )
                    )
                }
            }
            return SharedFileRejection.UnknownDuration
        }
        // A too-short file gets the failure card with canRetry false, not a dialog, and stores no
        // file for retry.
        if (isTooShortToImport(file.duration)) {
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        callImportFailure = CallImportFailure(
                            reason = CallImportFailureReason.TooShort,
                            canRetry = false,
                        )
                    )
                }
            }
            return SharedFileRejection.TooShort
        }
        // The per-import length caps, checked before the monthly-minutes gate.
        val lengthVerdict =
            importDurationVerdict(
                file.duration,
                planLimitsRepository.current(),
                MAX_RECORDING_DURATION_SECONDS_FREE,
                MAX_RECORDING_DURATION_SECONDS_PREMIUM,
            )
        // OverMaxFileLength is refused outright with no upgrade offer. The message shows the
        // file's minutes rounded up and the premium cap in whole minutes.
        if (lengthVerdict == ImportDurationVerdict.OverMaxFileLength) {
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        errorString = ErrorDialogContentString(
                            title = getStringOutsideComposable(Res.string.audio_duration_too_long_title),
                            message = getStringOutsideComposable(
                                Res.string.audio_duration_too_long_message,
                                importMinutesRoundedUp(file.duration),
                                MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60,
                            ),
                        )
                    )
                }
            }
            return SharedFileRejection.TooLong
        }
        // The upgrade dialog shows only when the verdict yields both a message and a limit key;
        // otherwise the monthly-minutes gate runs.
        val message = importUpgradeMessage(lengthVerdict, file.duration, MAX_RECORDING_DURATION_SECONDS_PREMIUM)
        val limitShown = lengthVerdict.upgradeLimitKey
        if (message != null && limitShown != null) {
            analyticsHelper.logUpgradePromptShown(limitShown, "share")
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        showSharedFileSubscriptionDialog = true,
                        sharedFileSubscriptionDialogTitle = getStringOutsideComposable(Res.string.subscription_required_for_long_audio_title),
                        sharedFileSubscriptionDialogMessage = message,
                        sharedFileSubscriptionDialogLimit = limitShown,
                    )
                }
            }
            // OverFreeFileCap maps to FreeFileCap and any other upgrade verdict to TrialCap.
            return if (lengthVerdict is ImportDurationVerdict.OverFreeFileCap) {
                SharedFileRejection.FreeFileCap
            } else {
                SharedFileRejection.TrialCap
            }
        }
        // Subscribers are not limited by monthly minutes.
        if (isSubscribed) return null

        // Seconds to fractional minutes; for example, 5400 s gives 90.0.
        val durationMinutes = file.duration / 60.0
        val accessResult = checkFeatureAccessUseCase(
            FeatureGate.StartRecording(recordingDurationMinutes = durationMinutes),
        ).getOrElse { FeatureAccessResult.Allowed } // fail open on checker error
        // Only LimitReached blocks; Allowed, the fail-open default and any other result pass.
        if (accessResult !is FeatureAccessResult.LimitReached) return null

        // Clamped at zero. For example, a limit of 60 with 75 used gives -15, shown as 0.
        val remainingMinutes = (accessResult.limit - accessResult.used).coerceAtLeast(0.0)
        // Integer division, so any leftover seconds in the premium cap are dropped.
        val premiumMinutes = MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60
        val monthlyLimitShown = "monthly_minutes"
        analyticsHelper.logUpgradePromptShown(monthlyLimitShown, "share")
        withContext(Dispatchers.Main) {
            setState {
                copy(
                    showSharedFileSubscriptionDialog = true,
                    sharedFileSubscriptionDialogTitle = getStringOutsideComposable(Res.string.subscription_required_for_long_audio_title),
                    sharedFileSubscriptionDialogMessage = getStringOutsideComposable(
                        Res.string.subscription_required_for_long_audio_message,
                        durationMinutes.toInt(),
                        remainingMinutes.toInt(),
                        premiumMinutes,
                    ),
                    sharedFileSubscriptionDialogLimit = monthlyLimitShown,
                )
            }
        }
        // The dialog and analytics are already set, so callers only stop the import.
        return SharedFileRejection.Limit
    }

    /**
     * Handles creating a share link for a recording.
     */
    private fun handleCreateShareLink(recording: Recording) {
        // Share calls need the server id, so a recording that was never synced only raises
        // and starts no coroutine.
        val remoteId = recording.remoteId
        if (remoteId == null) {
            Napier.e("Cannot create share link: Recording has not been synced to server yet")
            // Shows the sync-required dialog through shareLinkErrorUpdate.
            setState { shareLinkErrorUpdate(this) }
            return
        }

        screenModelScope.launch(Dispatchers.IO) {
            // The Main-thread update runs before the existing-link check, so it applies whether or
            // not a link already exists.
            withContext(Dispatchers.Main, HomeViewModelHandleCreateShareLinkClosure2x1(this@HomeViewModel, recording))

            // Check if share for this record already exists
            val currentShareState = currentState.shareLinkStates[recording.id]
            // A stored URL is reused with no network call; the update gets the existing state.
            if (currentShareState?.shareUrl != null) {
                withContext(
                    Dispatchers.Main,
                    HomeViewModelHandleCreateShareLinkClosure2x2(this@HomeViewModel, recording, currentShareState),
                )
                return@launch
            }

            // On success the stored share flag follows response.isEnabled rather than always true.
            shareRepository.createShareLink(remoteId, recording.id)
                .onSuccess { response ->
                    Napier.d("Share link created successfully: ${response.url}")

                    // Update local record with share status
                    recordRepository.updateShareLinkExists(recording.id, response.isEnabled)

                    // Update state
                    withContext(
                        Dispatchers.Main,
                        HomeViewModelHandleCreateShareLinkClosure2x3x1(this@HomeViewModel, recording, response),
                    )
                }
                .onFailure { error ->
                    Napier.e("Failed to create share link", error)
                    // On failure only the Main-thread update for this recording runs; the stored
                    // share flag is left as it is.
                    withContext(
                        Dispatchers.Main,
                        HomeViewModelHandleCreateShareLinkClosure2x4x1(this@HomeViewModel, recording),
                    )
                }
        }
    }

    /**
     * Handles enabling or disabling a share link.
     */
    private fun handleToggleShareLink(recording: Recording) {
        val remoteId = recording.remoteId
        if (remoteId == null) {
            Napier.e("Cannot toggle share link: Recording has not been synced to server yet")
            // Same sync-required dialog as creating a link, with no coroutine started.
            setState { handleToggleShareLinkState(this) }
            return
        }

        screenModelScope.launch(Dispatchers.IO) {
            // A recording with no entry is treated as ShareLinkState().
            val currentShareState = currentState.shareLinkStates[recording.id] ?: ShareLinkState()
            withContext(
                Dispatchers.Main,
                HomeViewModelHandleToggleShareLinkClosure2x1(this@HomeViewModel, recording, currentShareState),
            )

            // The choice uses the snapshot taken before the Main-thread update, so that update
            // cannot flip which call is made.
            val response = if (currentShareState.isShareEnabled) {
                shareRepository.disableShareLink(remoteId, recording.id)
            } else {
                shareRepository.enableShareLink(remoteId, recording.id)
            }

            // The response type decides the outcome: EnableShareResponse marks the link as
            // existing and ShareToggleResponse marks it as gone. Any other type matches neither
            // branch and changes nothing.
            response
                .onSuccess { shareResponse ->
                    when (shareResponse) {
                        is EnableShareResponse -> {
                            Napier.d("Share link enabled successfully")

                            // Update local record with share status
                            recordRepository.updateShareLinkExists(recording.id, true)

                            // Update state
                            withContext(
                                Dispatchers.Main,
                                HomeViewModelHandleToggleShareLinkClosure2x2x1(
                                    this@HomeViewModel,
                                    recording,
                                    currentShareState,
                                    shareResponse,
                                ),
                            )
                        }
                        is ShareToggleResponse -> {
                            Napier.d("Share link disabled successfully")

                            // Update local record with share status
                            recordRepository.updateShareLinkExists(recording.id, false)

                            // Update state
                            withContext(
                                Dispatchers.Main,
                                HomeViewModelHandleToggleShareLinkClosure2x2x2(
                                    this@HomeViewModel,
                                    recording,
                                    currentShareState,
                                ),
                            )
                        }
                    }
                }
                .onFailure { error ->
                    Napier.e("Failed to toggle share link", error)
                    // The failure update gets the snapshot taken before the request.
                    withContext(
                        Dispatchers.Main,
                        HomeViewModelHandleToggleShareLinkClosure2x3x1(this@HomeViewModel, recording, currentShareState),
                    )
                }
        }
    }

    /**
     * Handles copying and sharing the share link.
     */
    private fun handleCopyShareLink(recording: Recording) {
        // Without a stored URL this does nothing.
        val shareUrl = currentState.shareLinkStates[recording.id]?.shareUrl
        if (shareUrl != null) {
            Napier.d("Copying and sharing URL: $shareUrl")
            shareText(shareUrl)
        }
    }

    /**
     * Handles dismissing the share link bottom sheet.
     */
    private fun handleDismissShareLinkSheet(recordingId: Int) {
        // Works on a copy, so the state's map is replaced, not mutated. A missing entry is created
        // with defaults and marked hidden.
        val updatedStates = currentState.shareLinkStates.toMutableMap()
        val currentShareState = updatedStates[recordingId] ?: ShareLinkState()
        updatedStates[recordingId] = currentShareState.copy(showShareLinkSheet = false)
        setState {
            copy(shareLinkStates = updatedStates)
        }
    }

    // Turns a shared recording into a list row marked as shared, with no labels and a completed
    // status.
    internal fun SharedRecordingView.toRecordingWithLabels(): RecordingWithLabels {
        val sharedAtLocal = sharedAt.toLocalDateTime(TimeZone.currentSystemDefault())
        // The hash is masked to non-negative, forced odd and negated, so the id is at most -1 and
        // never 0. For example, hash 10 gives 11, then -11; hash -2 gives 2147483647, then
        // -2147483647.
        val syntheticId = -(recordingId.hashCode().and(0x7fffffff).or(1))
        // The path is built from the shared id and is not under audioRecordingManager.folderPath.
        val syntheticFilePath = "shared/$recordingId"
        // Values are passed by position, so their order must match the generated Recording
        // constructor.
        val recordingEntity = Recording(
            syntheticId,
            syntheticFilePath,
            displayName,
            0.0,
            sharedAtLocal,
            transcriptPreview?.encodeToByteArray(),
            TranscriptStatus.COMPLETED.status,
            0L,
            NoteType.AUDIO.type,
            null,
            0L,
            false,
            null,
            true,
            null,
            null,
            false,
            null,
            null,
            null,
            null,
        )
        // isShared true keeps these rows out of the summary backfill through isBackfillCandidate.
        return RecordingWithLabels(
            recording = recordingEntity,
            labels = emptyList(),
            transcriptionStatus = TranscriptStatus.COMPLETED.status,
            isShared = true,
            sharedByDisplayName = sharedByDisplayName,
        )
    }

    // ============================================================
    //   PLAYBACK STATE UPDATES
    // ============================================================

    private fun progressUpdate(position: Long, state: HomeContract.State): HomeContract.State =
        state.copy(currentPosition = position)

    // Playback finished: no recording is playing and the position is reset.
    private fun completionUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(currentlyPlayingRecordingId = null, isPlaying = false, currentPosition = 0L)

    // Same result as completionUpdate; duration is left as it is.
    private fun playbackStoppedUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(currentlyPlayingRecordingId = null, isPlaying = false, currentPosition = 0L)

    // The duration is truncated to Long; for example, 12.9 becomes 12.
    private fun playbackStartedUpdate(recording: Recording, state: HomeContract.State): HomeContract.State =
        state.copy(
            currentlyPlayingRecordingId = recording.id,
            isPlaying = true,
            duration = recording.duration.toLong()
        )

    // ============================================================
    //   EVENT STATE UPDATES
    // ============================================================

    private fun searchActiveUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(isSearchActive = true)

    // Opens the sort sheet.
    private fun showSortOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showSortBottomSheet = true)

    // Closes the sort sheet.
    private fun hideSortOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showSortBottomSheet = false)

    // The cast throws ClassCastException for any event other than FilterByLabel.
    private fun labelFilterUpdate(event: HomeContract.Event, state: HomeContract.State): HomeContract.State =
        state.copy(selectedLabelId = (event as HomeContract.Event.FilterByLabel).labelId)

    // Opens the label bottom sheet.
    private fun showFilterOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showLabelBottomSheet = true)

    // Closes the label bottom sheet.
    private fun hideFilterOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showLabelBottomSheet = false)

    // Switching tabs also resets the filtered list and closes the label dropdown.
    private fun selectedTabUpdate(
        event: HomeContract.Event,
        labelName: String?,
        state: HomeContract.State
    ): HomeContract.State {
        // The cast throws for any event other than SelectLabelTab.
        val tabEvent = event as HomeContract.Event.SelectLabelTab
        return state.copy(
            selectedLabelId = tabEvent.labelId,
            filteredRecordings = null,
            selectedTabIndex = tabEvent.tabIndex,
            showLabelDropdown = false,
            selectedLabelName = labelName ?: ""
        )
    }

    // Flips the dropdown; two calls restore the original value.
    private fun labelDropdownUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showLabelDropdown = !state.showLabelDropdown)

    // Closes the dropdown whatever its current value.
    private fun dismissLabelDropdownUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showLabelDropdown = false)

    // Closes the subscription dialog but keeps its limit key.
    private fun dismissImportDialogUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showSharedFileSubscriptionDialog = false)

    /**
     * Discarding and retrying an import both only clear callImportFailure; they differ in what the
     * caller does next.
     */
    private fun discardImportUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(callImportFailure = null)

    private fun tipFlagsUpdate(event: HomeContract.Event, state: HomeContract.State): HomeContract.State {
        // The cast throws for any event other than SetTipFlags.
        val tipFlags = event as HomeContract.Event.SetTipFlags
        return state.copy(
            tipAskAnythingEnabled = tipFlags.askAnythingEnabled,
            tipFoldersEnabled = tipFlags.foldersEnabled
        )
    }

    // Closes the subscription dialog and marks a shared file as being processed, in one update.
    private fun importStartedUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showSharedFileSubscriptionDialog = false, isProcessingSharedFile = true)

    // ============================================================
    //   LIST STATE UPDATES
    // ============================================================

    private fun stopRecordingListUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(recordingList = ResourceUiState.Loading(), filteredRecordings = null)

    // Only own recordings with a completed transcription get a summary backfill.
    private fun isBackfillCandidate(item: RecordingWithLabels): Boolean =
        !item.isShared && item.transcriptionStatus == TranscriptStatus.COMPLETED.status

    // The Int id widened to Long, as insightRepository.backfillSummaries is called with.
    private fun backfillRecordingId(item: RecordingWithLabels): Long = item.recording.id.toLong()

    // Resets only the list; playback fields are left as they are.
    private fun recordingListLoadingUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(recordingList = ResourceUiState.Loading())

    // Stores the query only; filtering is separate.
    private fun searchQueryUpdate(query: String, state: HomeContract.State): HomeContract.State =
        state.copy(searchQuery = query)

    // Dropping the filtered list makes the full list show again.
    private fun searchResultsClearedUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(filteredRecordings = null)

    // Replaces any earlier filtered list whole.
    private fun searchResultsUpdate(
        filtered: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State = state.copy(filteredRecordings = filtered)

    // Unlike clearSearch, this also turns search mode off.
    private fun searchClearUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(filteredRecordings = null, isSearchActive = false, searchQuery = "")

    // Wraps the sorted list as the new Success list.
    private fun sortedListSuccessUpdate(
        sortedList: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State = state.copy(recordingList = ResourceUiState.Success(sortedList))

    // Replaces only the filtered view; the full list is left as it is.
    private fun sortedListUpdate(
        sortedList: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State = state.copy(filteredRecordings = sortedList)

    // Without a selected label there is no separate filtered list.
    private fun labelFilterResultUpdate(
        labelId: Long?,
        sortedAndFilteredList: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State =
        state.copy(filteredRecordings = if (labelId == null) null else sortedAndFilteredList)

    // ============================================================
    //   EXPORT AND ERROR STATE UPDATES
    // ============================================================

    private fun exportRecordingErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(
            error = ErrorDialogContent(
                Res.string.transcript_no_recording_title,
                Res.string.transcript_no_recording_message
            )
        )

    // Shows the premium dialog for a non-subscriber.
    private fun exportRecordingUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showExportPremiumDialog = true)

    // Hides the premium dialog.
    private fun dismissExportPremiumUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showExportPremiumDialog = false)

    // Clears both error forms, unlike clearError, which leaves errorString.
    private fun clearErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(error = null, errorString = null)

    // Marks a transcript fetch for sharing as started.
    private fun recordingWithTranscriptUpdate0(state: HomeContract.State): HomeContract.State =
        state.copy(isPreparingShare = true)

    // Marks the transcript fetch as finished.
    private fun recordingWithTranscriptUpdate1(state: HomeContract.State): HomeContract.State =
        state.copy(isPreparingShare = false)

    // Error dialog saying the transcript needs a connection.
    private fun recordingWithTranscriptUpdate2(state: HomeContract.State): HomeContract.State =
        state.copy(
            error = ErrorDialogContent(
                Res.string.error_title,
                Res.string.transcript_needs_connection
            )
        )

    // Error dialog for a recording whose audio file is missing.
    private fun exportAudioErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(
            error = ErrorDialogContent(
                Res.string.transcript_no_recording_title,
                Res.string.transcript_no_recording_message
            )
        )

    // Same premium-dialog flag as exportRecordingUpdate.
    private fun exportAudioUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showExportPremiumDialog = true)

    // Transcript payloads may carry extra or loosely formatted fields.
    private fun configureTranscriptJson(builder: JsonBuilder) {
        // Unknown keys are skipped instead of failing decoding.
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
    }

    // Clears the failure card; the stored failed file is a separate field and is not touched here.
    private fun retryImportUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(callImportFailure = null)

    // Dialog for a recording with no remoteId yet.
    private fun shareLinkErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(
            error = ErrorDialogContent(
                Res.string.share_link_error_title,
                Res.string.share_link_sync_required_message
            )
        )

    // Same dialog as shareLinkErrorUpdate, with named arguments.
    private fun handleToggleShareLinkState(state: HomeContract.State): HomeContract.State {
        return state.copy(
            error = ErrorDialogContent(
                title = Res.string.share_link_error_title,
                message = Res.string.share_link_sync_required_message
            )
        )
    }

    // 作用：关闭分享链接弹窗
    private fun handleDismissShareLinkSheetState(
        updatedStates: Map<Int, ShareLinkState>,
        state: HomeContract.State
    ): HomeContract.State {
        // The given map replaces shareLinkStates whole, so entries missing from it are dropped.
        return state.copy(
            shareLinkStates = updatedStates
        )
    }
}
