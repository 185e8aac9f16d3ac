package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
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
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.ui.component.PartialTranscriptController
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class HomeViewModel(
    private val recordRepository: RecordRepository,
    private val settingsRepository: SettingsRepository,
    private val billingRepository: IBillingRepository,
    private val audioRecordingManager: AudioRecordingManager,
    private val audioExportManager: AudioExportManager,
    private val labelRepository: LabelRepository,
    private val audioPlayer: AudioPlayer,
    private val preferenceRepository: UserPreferencesRepository,
    private val pdfExporter: PdfExporter,
    private val fileShareReceiver: FileShareReceiver,
    private val shareRepository: ShareRepository,
    private val userStatsRepository: UserStatsRepository,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val customPromptRepository: CustomPromptRepository,
    private val observeSharedRecordingsUseCase: ObserveSharedRecordingsUseCase,
    private val organizationBootstrapper: OrganizationBootstrapper,
    private val accountRepository: AccountRepository,
    private val insightRepository: InsightRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val observeNoteRowsUseCase: ObserveNoteRowsUseCase,
    private val searchNotesUseCase: SearchNotesUseCase,
    private val realtimeCoordinator: RecordingRealtimeCoordinator,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    private val syncRecordingAttendees: SyncRecordingAttendeesUseCase,
    private val overlayCoordinator: OverlayCoordinator,
    private val completeTipUseCase: CompleteTipUseCase,
    private val planLimitsRepository: PlanLimitsRepository,
    private val requestFullTranscription: RequestFullTranscriptionUseCase,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {

    // Reads and writes its dialog and message through currentState and setState, so the controller
    // keeps no copy of its own and the screen state stays the only source.
    private val partialDialogController = PartialTranscriptController(
        "card",
        screenModelScope,
        analyticsHelper,
        { planLimitsRepository.current().tier },
        { id -> requestFullTranscription(id) },
        { currentState.partialDialog },
        { dialog -> setState { copy(partialDialog = dialog) } },
        { message -> setState { copy(partialMessage = message) } },
    )

    private val attendeeSyncMutex = Mutex()

    // Count of recording syncs still running; starts at zero, meant to return to zero once every
    // sync has finished.
    private val recordingSyncsInFlight = MutableStateFlow(0)

    private var sessionUserId: String? = null

    private var recordingListJob: Job? = null

    // Marked volatile because these fields are read and written from coroutines that may run on
    // different threads; they track per user whether the summary backfill is done or running.
    @Volatile
    private var summaryBackfillDoneForUser: String? = null

    @Volatile
    private var summaryBackfillRunningForUser: String? = null

    @Volatile
    private var summaryBackfillJob: Job? = null

    // Plain field with no volatile or lock, so it is only consistent when read and written from
    // one thread.
    private var isRetryInProgress = false

    // Time of the last stalled upload check in milliseconds; zero means no check has run yet.
    private var lastStalledUploadCheckMs = 0L

    private var searchLogJob: Job? = null

    private fun loadOpenProcessingRows() {
        screenModelScope.launch {
            val stepsEnabled = noteFeatureFlagsProvider.current().summaryProgressStepsEnabled
            setState { copy(summaryProgressStepsEnabled = stepsEnabled) }
        }
    }

    // The observers start before the player listener is registered and before the flags load, so
    // the first states they emit may not yet reflect those values.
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
        // Registers this view model as a listener on the shared player so playback callbacks reach
        // the screen.
        audioPlayer.addListener(this)
        loadRetryLimitMaxCount()
        loadOpenProcessingRows()
        observeTipContext()
    }

    // Tips are hidden while selection mode is on or any filter is set; the recording flag is
    // passed on unchanged.
    private fun observeTipContext() {
        screenModelScope.launch {
            // The state projection is deduplicated first, so unrelated state changes do not run
            // the combine again.
            combine(
                uiState
                    .map { it.isSelectionMode to it.filterDateRange to it.selectedLabelIds }
                    .distinctUntilChanged(),
                audioRecordingManager.isRecordingFlow(),
            ) { (selectionAndFilters, labelIds), isRecording ->
                val (selectionMode, dateRange) = selectionAndFilters
                // A filter counts as active when a date range is set or at least one label is
                // selected; an empty label set with no range counts as none.
                val activeFilters = dateRange != null || labelIds.isNotEmpty()
                Triple(selectionMode, activeFilters, isRecording)
            }
                .distinctUntilChanged()
                .collect { (selectionMode, activeFilters, isRecording) ->
                    setState {
                        copy(
                            isRecording = isRecording,
                            tipsSuppressed = selectionMode || activeFilters,
                        )
                    }
                }
        }
    }

    companion object {
        /**
         * Owner key handed to the realtime coordinator for this screen.
         */
        private const val REALTIME_OWNER = "home"
        /**
         * Stalled upload checks are spaced at least 60 000 ms apart.
         */
        private const val STALLED_UPLOAD_CHECK_INTERVAL_MS = 60_000L

        /**
         * Kept in the companion object, so one lock and the fields below are shared by every
         * HomeViewModel instance, not one per screen.
         */
        private val sharedFileProcessingMutex = Mutex()

        private var lastFailedSharedFile: PickedFile? = null

        private var currentlyProcessingFileId: String? = null

        // Identifies a shared file by its name and size.
        private fun PickedFile.getUniqueFileId(): String = "${name}_${size}"
    }
}
