package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.model.AutoStopReason
import com.peldedex.zentetro.domain.model.usage.RecordingCap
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
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotices
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesHost
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * View model for the record feature, built on BaseViewModel's Event/State/Effect contract.
 * noteDraftRepository, getCurrentCalendarEvent and keepNotesAsTextNote have no val, so they are
 * used only while building notesSession and are not kept as fields.
 */
class RecordViewModel(
    private val recordRepository: RecordRepository,
    private val audioRecordingManager: AudioRecordingManager,
    private val microphoneChecker: MicrophoneChecker,
    private val permissionsService: PermissionsService,
    private val preferencesRepository: UserPreferencesRepository,
    private val billingRepository: IBillingRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val getUserIdUseCase: GetUserIdUseCase,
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
    private val planLimitNotices: PlanLimitNotices,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    private var timerJob: Job? = null
    private var finishing = false
    private var timer = 0L
    private var recordingNameAbsolutePath: String? = null
    private var currentCap: RecordingCap? = null

    // Where the current sheet-driven capture was started from; defaults to home.
    private var sheetSource: String = "home"

    // The Taking-Notes state machine. The VM owns lifecycle + transcription; the live notes
    // live behind this session.
    private val notesSession: TakingNotesSession = TakingNotesSession(
        noteDraftRepository = noteDraftRepository,
        getCurrentCalendarEvent = { getCurrentCalendarEvent.invoke() },
        finalizeRecording = { html -> finalizeRecording.invoke(html) },
        keepNotesAsTextNote = { noteId, html, title, folderId -> keepNotesAsTextNote(noteId, html, title, folderId) },
        notesLockHintShownCount = { preferencesRepository.notesLockHintShownCount() },
        incrementNotesLockHintShownCount = { preferencesRepository.incrementNotesLockHintShownCount() },
        analytics = analyticsHelper,
        host = object : TakingNotesHost {},
        scope = screenModelScope,
        getCurrentFlags = { currentState.sheetFlags },
        emitEffect = { postEffect(it) },
        isSheetVisible = { currentState.showRecordingBottomSheet },
    )

    // The folder targeted for the current session.
    private val folderTarget = FolderTargetLatch()
    // Label id → name cache (initially empty).
    private var folderNames: Map<Long, String> = emptyMap()

    // The capture currently being persisted.
    private var persistedCapture: Pair<String, Long>? = null
    // Serialises access to persistedCapture; a coroutine Mutex so suspending work can run
    // while it is held without blocking the caller's dispatcher.
    private val persistLock = Mutex()

    private var lastSeenAutoStopReason: AutoStopReason? = null

    /**
     * This is a getter, not a stored copy. It re-reads currentState on every access, so a later
     * change to sheetFlags is seen by the next read.
     */
    private val sheetV2: Boolean
        get() = currentState.sheetFlags.sheetV2

    /**
     * This block runs after every property initializer above it, so notesSession, folderTarget,
     * folderNames and persistLock already exist when these observers start. A property declared
     * below this block would still hold its default here. The calls run in the order listed.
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

    override fun createInitialState(): RecordContract.State = RecordContract.State(
        null,
        null,
        null,
        false,
        false,
    )

}
