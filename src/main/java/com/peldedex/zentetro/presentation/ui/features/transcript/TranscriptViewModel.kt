/*
 * Drives the note screen: UI events arrive in handleEvent and are routed to private actions, which
 * update the screen State through setState or send one-shot Effects. Opening a note with
 * transcribeRecording either hands a shared note to SharedNoteController or, for an own note,
 * starts three replaceable jobs plus a NoteLiveSync. The jobs follow the local recording row, its
 * insights and its upload progress, and the NoteLiveSync follows the server status. Collectors
 * started in init keep the profile name, flags, subscription, prompts, favourites, folders,
 * speakers, feedback, tips and re-keys in state for the screen's lifetime. The view model also
 * listens to the AudioPlayer, and onDispose detaches that listener and stops playback and the live
 * sync.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logButtonClicked
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.model.partialTranscript
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.noteProcessingState
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource
import com.peldedex.zentetro.domain.model.speaker.SpeakerNames
import com.peldedex.zentetro.domain.model.speaker.resolveSpeakerDisplay
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordingRekeyed
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.remote.OrphanCallLinkApi
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.remote.RecordingAttendeesApi
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.insight.UpdateSummaryWithNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.record.SaveRecordingTranscriptUseCase
import com.peldedex.zentetro.domain.usecase.features.record.UpdateUserNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.email.EmailManager
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.rate.RateManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.TipsConfigSource
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract.Effect
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract.Event
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract.State
import com.peldedex.zentetro.presentation.ui.features.transcript.component.player.NotePlayerDockRules
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.presentation.utils.isHtmlContent
import database.Recording
import io.github.aakira.napier.Napier
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.getString
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.copied_to_clipboard
import zentetro.composeapp.generated.resources.full_transcription_failed
import zentetro.composeapp.generated.resources.full_transcription_started
import zentetro.composeapp.generated.resources.save_note_error_message
import zentetro.composeapp.generated.resources.save_note_error_title
import zentetro.composeapp.generated.resources.share_link_error_message
import zentetro.composeapp.generated.resources.share_link_error_title
import zentetro.composeapp.generated.resources.speaker_you

/**
 * Upper bound on the re-key hops that resolveRekeys follows, so a chain that loops back on itself
 * ends instead of spinning.
 */
private const val MAX_REKEY_HOPS = 8

/**
 * Time in milliseconds (two seconds) that an entitlement check waits for billing before it goes
 * ahead anyway.
 */
private const val BILLING_READY_WAIT_MS = 2_000L

/**
 * The note screen's view model: loads one recording (or a note shared with the user) with its
 * transcript, summary and insights, drives the audio player, and runs the note's actions (rename,
 * segment and speaker edits, user notes, folders, delete, rating, retranscribe, share, export).
 * Constructor parameters are positional: their order is the one `transcriptViewModelDefinition`
 * passes them in.
 */
class TranscriptViewModel(
    internal val saveRecordingTranscriptUseCase: SaveRecordingTranscriptUseCase,
    internal val recordRepository: RecordRepository,
    private val audioPlayer: AudioPlayer,
    private val labelRepository: LabelRepository,
    internal val billingRepository: IBillingRepository,
    userPreferencesRepository: UserPreferencesRepository,
    private val insightRepository: InsightRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val pdfExporter: PdfExporter,
    private val audioExportManager: AudioExportManager,
    audioRecordingManager: AudioRecordingManager,
    private val rateManager: RateManager,
    emailManager: EmailManager,
    private val shareRepository: ShareRepository,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val customPromptRepository: CustomPromptRepository,
    organizationLocalSource: OrganizationLocalSource,
    orphanCallLinkApi: OrphanCallLinkApi,
    salesAccountRepository: SalesAccountRepository,
    organizationRepository: OrganizationRepository,
    isCompanyGroupingEnabledUseCase: IsCompanyGroupingEnabledUseCase,
    getUserIdUseCase: GetUserIdUseCase,
    internal val sessionProvider: SessionProvider,
    private val realtimeCoordinator: RecordingRealtimeCoordinator,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    internal val overlayCoordinator: OverlayCoordinator,
    private val getProfileNameUseCase: GetProfileNameUseCase,
    recordingAttendeesApi: RecordingAttendeesApi,
    noteFeedbackRepository: NoteFeedbackRepository,
    private val favouriteInsightRepository: FavouriteInsightRepository,
    syncRecordingAttendeesUseCase: SyncRecordingAttendeesUseCase,
    private val updateUserNotesUseCase: UpdateUserNotesUseCase,
    private val updateSummaryWithNotesUseCase: UpdateSummaryWithNotesUseCase,
    tipsRepository: TipsRepository,
    completeTipUseCase: CompleteTipUseCase,
    tipsConfigSource: TipsConfigSource,
    planLimitsRepository: PlanLimitsRepository,
    private val requestFullTranscriptionUseCase: RequestFullTranscriptionUseCase,
    private val sharedWithMeRepository: SharedWithMeRepository,
) : BaseViewModel<Event, State, Effect>(), AudioPlayerListener {

    /** Label shown for the user's own speaker lines. */
    internal var youText: String = "You"

    /** Id of the note this screen has open; null before the first load. */
    internal var openRecordingId: Int? = null

    /** Id whose realtime status is being followed by [liveSync]. */
    internal var trackedRecordingId: Int? = null

    /** Live status sync of the open note; replaced when the note is re-keyed. */
    internal var liveSync: NoteLiveSync? = null

    /** Set once a missing transcript has been requested from the server for this open. */
    internal var lazyTranscriptFetchStarted: Boolean = false

    /** Re-keys seen so far, by old local id, so an old id can still be followed to its new one. */
    internal val rekeyedIds: MutableMap<Int, RecordingRekeyed> = mutableMapOf()

    /** The user's saved player choice, when a preference source reports one. */
    internal var savedPlayerChoice: Boolean = true

    // Job of an own-note open. transcribeRecording cancels and replaces it, so only the latest
    // note's row observation writes into state.
    private var recordingJob: Job? = null
    // Cancelled on each open, so insights of a previously opened note stop updating the summary
    // fields.
    private var insightsJob: Job? = null
    // Cancelled on each open, so a previous note's upload percent cannot overwrite the new note's.
    private var uploadJob: Job? = null

    // Gives the feedback controller a narrow view of state. It reads and rewrites only feedback,
    // isRatingSaving and reasonsSheet, and it reports messages and analytics through this view
    // model.
    internal val feedbackController =
        NoteFeedbackController(
            repository = noteFeedbackRepository,
            readSlice = { FeedbackSlice(currentState.feedback, currentState.isRatingSaving, currentState.reasonsSheet) },
            updateSlice = { reduce ->
                setState {
                    // The reducer gets a slice built from the state being updated inside setState,
                    // not from currentState, so it works on the same snapshot that copy writes
                    // back.
                    val s = reduce(FeedbackSlice(feedback, isRatingSaving, reasonsSheet))
                    // Only the three slice fields are copied back; every other field stays as the
                    // surrounding setState found it.
                    copy(feedback = s.feedback, isRatingSaving = s.isRatingSaving, reasonsSheet = s.reasonsSheet)
                }
            },
            message = { setEffect { Effect.ShowMessage(it) } },
            log = { analyticsHelper.logButtonClicked(it) },
        )

    // Built lazily, so the controller and the closures it captures exist only once a shared note
    // is opened or retried.
    private val sharedNoteController by lazy {
        SharedNoteController(
            repository = sharedWithMeRepository,
            scope = screenModelScope,
            read = { currentState },
            write = { reduce -> setState { reduce(this) } },
            parseTranscript = ::parseTranscriptData,
            errorText = TranscriptViewModelSharedNoteControllerClosure4(),
            onAudioReady = { path -> setState { copy(audioFilePath = path) } },
            onOpened = { analyticsHelper.logButtonClicked("shared_note_opened") },
        )
    }

    // Gate for speaker renames: it waits up to BILLING_READY_WAIT_MS for billing, then getOrThrow
    // turns a failed access check into an exception thrown from the gate. saveNames writes to the
    // open note and throws when none is open.
    private val speakerRenameFlow =
        SpeakerRenameFlow(
            gate = {
                awaitBillingReady()
                checkFeatureAccessUseCase(FeatureGate.SpeakerRename).getOrThrow()
            },
            saveNames = { updates -> recordRepository.updateSpeakerNames(currentRecordingIdOrThrow(), updates) },
        )

    // Rebuilt on every read from the recording in state at that moment. It is null while no
    // recording is loaded, so deleteNote and retranscribe do nothing before the row arrives.
    private val recordActions
        get() = currentState.recording?.let { recording ->
            NoteRecordActions(
                stopAudio = { audioPlayer.stop() },
                deleteRecording = { TranscriptViewModelRecordActionsClosure2x1(this, recording).invoke(screenModelScope) },
                retryUpload = { TranscriptViewModelRecordActionsClosure3x1(this, recording).invoke(screenModelScope) },
            )
        }

    init {
        // Registers for onProgress, onCompletion and onError; onDispose removes the listener
        // again.
        audioPlayer.addListener(this)
        screenModelScope.launch {
            // Falls back to the default "You" when the resource lookup throws, so the user's own
            // speaker label always has text.
            youText = runCatching { getString(Res.string.speaker_you) }.getOrDefault(youText)
            // The profile name is set only when the lookup succeeds; a failure leaves the state's
            // value as it was.
            getProfileNameUseCase(Unit).getOrNull()?.let { name -> setState { copy(profileName = name) } }
        }
        screenModelScope.launch {
            // Two holders that start null and live as long as this collection, so
            // NoteFlagsCollector can keep values from one flag emission to the next.
            val latchedV2 = Ref.ObjectRef<Boolean?>()
            val latchedShareSheet = Ref.ObjectRef<Boolean?>()
            // Runs until the screen scope ends, handing every flag emission to the collector
            // together with both holders.
            noteFeatureFlagsProvider.observe().collect(NoteFlagsCollector(latchedV2, latchedShareSheet, this@TranscriptViewModel))
        }
        // Mirrors the subscription status into state for the screen's lifetime; editSegmentAt
        // reads userIsSubscribed from it.
        screenModelScope.launch { billingRepository.isSubscribed.collect(TranscriptViewModelObserveUserSubsClosure1x1(this@TranscriptViewModel)) }
        // Keeps the custom prompts current for as long as the screen lives.
        screenModelScope.launch { customPromptRepository.getAllPrompts().collect(TranscriptViewModelObserveCustomPromptsClosure1x1(this@TranscriptViewModel)) }
        // Keeps favouriteInsightTypes current, which OnToggleFavouriteInsight reads to decide
        // between add and remove.
        screenModelScope.launch { favouriteInsightRepository.getFavouritesFlow().collect(TranscriptViewModelObserveFavouritesClosure1x1(this@TranscriptViewModel)) }
        // The folders the open note is filed in (the folder chip, and "no folder" removes them all).
        screenModelScope.launch {
            // Keyed on currentRecordingId. distinctUntilChanged ignores other state changes,
            // filterNotNull waits for the first open, and flatMapLatest drops the previous note's
            // label stream when another note opens.
            uiState.map { it.currentRecordingId }.distinctUntilChanged().filterNotNull()
                .flatMapLatest { labelRepository.getRecordingLabelsStream(it) }
                .collect { labels -> setState { copy(labels = labels) } }
        }
        screenModelScope.launch {
            // distinctUntilChanged keeps the speaker collector from running again on state changes
            // that leave the speaker view unchanged.
            SpeakerStateFlow(uiState).distinctUntilChanged()
                .collect(TranscriptViewModelObserveSpeakersClosure1x2(this@TranscriptViewModel))
        }
        screenModelScope.launch {
            // Nulls are dropped before de-duplication, so the feedback load runs only for a
            // non-null key and again only when that key changes.
            FeedbackLoadFlow(uiState).filterNotNull().distinctUntilChanged()
                .collect(TranscriptViewModelObserveFeedbackLoadClosure1x2(this@TranscriptViewModel))
        }
        // Tip context is re-evaluated only when the mapped value changes.
        screenModelScope.launch { TipContextMappingFlow(uiState).distinctUntilChanged().collect(TranscriptViewModelObserveTipContextClosure1x2(this@TranscriptViewModel)) }
        // Re-key events from the record repository go to RecordingRekeysCollector for the whole
        // life of the screen.
        screenModelScope.launch { recordRepository.recordingRekeys.collect(RecordingRekeysCollector(this@TranscriptViewModel)) }
    }

    // Every field starts from State's defaults; the note itself arrives later through
    // TranscribeRecording.
    override fun createInitialState(): State = State()

    // Maps each UI event to a state change, an effect or an action. Several events are aliases
    // that land on the same action; for example, OnRenameRecording, RenameNote and
    // UpdateRecordingName all call rename.
    override fun handleEvent(event: Event) {
        when (event) {
            // ── Loading ──
            is Event.TranscribeRecording -> transcribeRecording(event.recordingId, event.sharedShareId)
            // Reload events re-run the open for the note already open, or ask the shared
            // controller to retry in shared view. Before any open, openRecordingId is null and
            // nothing happens.
            Event.LoadRecordingDetails, Event.RetryTranscriptFetch, Event.RetryGetSummary ->
                if (currentState.isSharedView) sharedNoteController.retry() else openRecordingId?.let { transcribeRecording(it) }

            // ── Player ──
            Event.TogglePlayPause -> if (currentState.isPlaying) pause() else play()
            Event.PlayAudio -> play()
            Event.PauseAudio -> pause()
            // Stop also rewinds the shown position to 0, which pause does not.
            Event.StopAudio -> { audioPlayer.stop(); setState { copy(isPlaying = false, currentPosition = 0) } }
            is Event.SeekTo -> seekTo(event.position)
            // Both skip events move 10 from currentPosition, and seekTo clamps the result;
            // rewinding from 4 lands on 0, not -6.
            Event.Forward10Seconds, Event.FastForwardPlayback -> seekTo(currentState.currentPosition + 10)
            Event.Rewind10Seconds, Event.RewindPlayback -> seekTo(currentState.currentPosition - 10)
            is Event.SetPlayerDock -> setState { copy(playerDock = event.dock) }
            // NotePlayerDockRules decides from isPlaying which dock to show and whether playback
            // should start; play runs only after the dock is set.
            Event.UnhideAndPlay -> {
                val unhide = NotePlayerDockRules.unhideAndPlay(currentState.isPlaying)
                setState { copy(playerDock = unhide.dock) }
                if (unhide.play) play()
            }
            Event.TogglePlayerExpanded -> setState { copy(isPlayerExpanded = !isPlayerExpanded) }
            Event.TogglePlayerVisibility -> setState { copy(isPlayerVisible = !isPlayerVisible) }
            // All three dismiss events just hide the audio error dialog.
            Event.ClearAudioErrorDialog, Event.HideAudioErrorDialog, Event.DismissAudioErrorDialog ->
                setState { copy(showAudioErrorDialog = false) }

            // ── Dialogs ──
            Event.ShowPremiumDialog, Event.ShowEditTranscriptPremiumDialog -> setState { copy(showEditTranscriptPremiumDialog = true) }
            Event.DismissPremiumDialog, Event.DismissEditTranscriptPremiumDialog -> setState { copy(showEditTranscriptPremiumDialog = false) }
            Event.ClearError -> setState { copy(error = null) }
            Event.ShowEnjoymentDialog -> setState { copy(showEnjoymentDialog = true) }
            Event.DismissEnjoymentDialog -> setState { copy(showEnjoymentDialog = false) }
            // A yes swaps the enjoyment dialog for the rating dialog.
            Event.EnjoymentDialogYes -> setState { copy(showEnjoymentDialog = false, showRatingDialog = true) }
            // A no closes the dialog and sends the user to feedback tagged NOT_REALLY.
            Event.EnjoymentDialogNo -> {
                setState { copy(showEnjoymentDialog = false) }
                setEffect { Effect.NavigateToFeedback(FeedbackEntryPoint.NOT_REALLY) }
            }
            Event.ShowRatingDialog -> setState { copy(showRatingDialog = true) }
            Event.DismissRatingDialog -> setState { copy(showRatingDialog = false) }
            // Reporting a problem from the rating dialog closes it and opens feedback tagged
            // RATE_DIALOG_PROBLEM.
            Event.GotProblemRateUsDialog -> {
                setState { copy(showRatingDialog = false) }
                setEffect { Effect.NavigateToFeedback(FeedbackEntryPoint.RATE_DIALOG_PROBLEM) }
            }
            // The store rating page is opened before the dialog is closed.
            Event.RateApp -> { rateManager.openAppStoreRating(); setState { copy(showRatingDialog = false) } }
            // Being shown and being dismissed both clear the in-app review request.
            Event.InAppReviewShown, Event.DismissInAppReview -> setState { copy(actionShowInAppReview = false) }

            // ── Tabs and menus ──
            is Event.OnTabSelected -> setState { copy(selectedTab = event.page) }
            Event.OpenMoreMenu -> setState { copy(showMoreMenu = true) }
            Event.DismissMoreMenu -> setState { copy(showMoreMenu = false) }
            is Event.OnMenuItemClick -> onMenuItem(event.item)
            // The folder chip opens the label picker with fromMenu false; the menu route passes
            // true.
            Event.OnChipFolderClick -> setEffect { Effect.OpenSelectLabels(fromMenu = false) }
            Event.OnChipPeopleClick, Event.OnOpenShare -> setEffect { Effect.OpenShare }
            Event.OnAskAnything -> setEffect { Effect.OpenAskAnything }
            Event.OnOpenWriteNote -> setEffect { Effect.OpenWriteNote }
            Event.OpenInsightsSheet -> setState { copy(showInsightsSheet = true) }
            Event.DismissInsightsSheet -> setState { copy(showInsightsSheet = false) }
            is Event.OnInsightSelected -> {
                // The sheet closes first. Translate opens its picker, and every other type opens
                // the insight itself.
                setState { copy(showInsightsSheet = false) }
                setEffect {
                    if (event.type == InsightType.TRANSLATE) Effect.OpenTranslatePicker else Effect.OpenInsight(event.type)
                }
            }
            is Event.OnToggleFavouriteInsight -> screenModelScope.launch {
                // Whether the type is already in favouriteInsightTypes decides if this call adds
                // or removes it.
                if (event.type in currentState.favouriteInsightTypes) favouriteInsightRepository.removeFavourite(event.type)
                else favouriteInsightRepository.addFavourite(event.type)
            }
            is Event.OnToggleFavouritePrompt -> screenModelScope.launch { customPromptRepository.setFavourite(event.promptId, event.favourite) }

            // ── Rename ──
            Event.ToggleNameEditing -> setState { copy(isEditingName = !isEditingName) }
            is Event.EditNameState -> setState { copy(isEditingName = true) }
            // Opening rename also closes the more menu.
            Event.OnShowRenameDialog, Event.ShowRenameDialog -> setState { copy(showRenameDialog = true, showMoreMenu = false) }
            Event.DismissRenameDialog, Event.HideRenameDialog -> setState { copy(showRenameDialog = false) }
            is Event.OnRenameRecording -> rename(event.displayName)
            is Event.RenameNote -> rename(event.name)
            is Event.UpdateRecordingName -> rename(event.name)

            // ── Transcript edits ──
            is Event.OnSaveTranscript -> screenModelScope.launch { saveRecordingTranscriptUseCase(event.recordingId, event.transcript) }
            is Event.OnLineClick -> editSegmentAt(event.index)
            is Event.StartEditingTranscriptSegment -> editSegmentAt(event.segmentIndex)
            // Both events close the line editor without saving.
            Event.DismissSegmentEdit, Event.StopEditingTranscriptSegment -> setState { copy(editingSegmentIndex = null) }
            is Event.OnSaveSegmentText -> saveSegmentText(event.index, event.text)
            is Event.UpdateSegmentText -> saveSegmentText(event.segmentIndex, event.newText)
            is Event.DeleteSegment -> deleteSegment(event.segmentIndex)
            // Editing from the transcript action starts at the first line, index 0.
            Event.OnEditTranscript -> editSegmentAt(0)
            Event.OnCopyText -> copyText()

            // ── Speakers ──
            is Event.OnSpeakerClick -> onSpeakerTap(event.speakerName)
            is Event.StartEditingSpeaker -> setState { copy(showSpeakerEditDialog = true, editingSpeakerName = event.currentName) }
            is Event.OpenRenameSpeakerSheet -> onSpeakerTap(event.speakerId)
            // Opening the multi-speaker dialog also closes the more menu.
            Event.OnShowMultiSpeakerEditDialog -> setState { copy(showMultiSpeakerEditDialog = true, showMoreMenu = false) }
            Event.DismissSpeakerEditDialog -> setState { copy(showSpeakerEditDialog = false, editingSpeakerName = null) }
            Event.DismissMultiSpeakerEditDialog -> setState { copy(showMultiSpeakerEditDialog = false) }
            is Event.OnUpdateSpeakerName -> {
                // The single-speaker dialog closes before the save, whatever its result.
                setState { copy(showSpeakerEditDialog = false, editingSpeakerName = null) }
                saveSpeakerNames(mapOf(event.oldSpeakerName to event.newSpeakerName))
            }
            is Event.RenameSpeaker -> saveSpeakerNames(mapOf(event.oldName to event.newName))
            is Event.OnUpdateAllSpeakers -> {
                // The multi-speaker dialog closes first; saveSpeakerNames then keeps only the
                // entries that really change.
                setState { copy(showMultiSpeakerEditDialog = false) }
                saveSpeakerNames(event.speakerNameMap)
            }
            is Event.OnSaveSpeakerRename -> {
                // The rename sheet closes before the save; a blank or unchanged name is dropped by
                // saveSpeakerNames.
                setState { copy(renameSpeakerSheet = null) }
                saveSpeakerNames(mapOf(event.label to event.name))
            }
            Event.DismissRenameSpeakerSheet -> setState { copy(renameSpeakerSheet = null) }
            Event.DismissSpeakerRenameUpgrade -> setState { copy(showSpeakerRenameUpgrade = null) }
            // The CTA is logged and the prompt closed; nothing else is opened here.
            Event.OnSpeakerRenameUpgradeCta -> {
                analyticsHelper.logButtonClicked("speaker_rename_upgrade_cta")
                setState { copy(showSpeakerRenameUpgrade = null) }
            }
            Event.DismissSpeakerNamesTip -> setState { copy(showSpeakerNamesTip = false) }

            // ── Rating the note ──
            is Event.OnRateClick -> setState { copy(rateMenuTarget = event.target, showMoreMenu = false) }
            Event.DismissRateMenu -> setState { copy(rateMenuTarget = null) }
            is Event.OnRate -> rate(event.target, event.rating)
            is Event.Rate -> rate(event.target, event.rating)
            is Event.OnToggleReason -> feedbackController.toggleReason(event.reason)
            is Event.OnReasonsCommentChange -> feedbackController.setComment(event.text)
            // Reasons are sent only for an open note; without one the event is ignored.
            Event.OnSendReasons -> openRecordingId?.let { id -> screenModelScope.launch { feedbackController.sendReasons(id) } }
            // Skipping the reasons sheet and dismissing it share one path.
            Event.OnSkipReasons, Event.DismissReasonsSheet -> feedbackController.skipReasons()

            // ── User notes and summary ──
            Event.OpenEditUserNotes, Event.EditSummaryClicked -> setState { copy(showEditUserNotes = true) }
            Event.DismissEditUserNotes -> setState { copy(showEditUserNotes = false) }
            is Event.SaveUserNotes -> saveUserNotes(event.notes)
            // Both events regenerate the summary with the user's notes.
            Event.RegenerateWithAi, Event.ResumeAiAnalysis -> updateSummaryWithNotes()

            // ── Folders, delete, retranscribe ──
            is Event.UpdateLabelForRecording -> moveToFolder(event.labelId)
            // Acts after confirmation: the DELETE menu item only sets showDeleteConfirm, and
            // CancelDelete clears it.
            Event.DeleteNote -> deleteNote()
            Event.CancelDelete -> setState { copy(showDeleteConfirm = false) }
            Event.OnRetranscribe -> retranscribe()
            Event.DismissRetryLimit -> setState { copy(retryLimitReached = null) }

            // ── Share and export ──
            is Event.OnShareClick -> setEffect { Effect.OpenShare }
            is Event.OnExportToPdf -> exportPdf(event.transcript, event.isSummary)
            is Event.OnExportAudio -> exportAudio()
            // Both events go through toggleShareLink, which creates the link when none exists yet.
            Event.OnCreateShareLink, Event.OnToggleShareLink -> toggleShareLink()
            // Without a share URL the copy request is dropped.
            Event.OnCopyShareLink -> currentState.shareUrl?.let { url -> setEffect { Effect.ShowShareLinkCopied(url) } }
            Event.DismissShareLinkSheet -> setState { copy(showShareLinkSheet = false) }

            // Only the success field is cleared; a null orphanCall stays null.
            Event.DismissOrphanLinkSuccess -> setState { copy(orphanCall = orphanCall?.copy(linkedAccountName = null)) }
            // Only the error field is cleared; the rest of orphanCall is kept.
            Event.DismissOrphanLinkError -> setState { copy(orphanCall = orphanCall?.copy(errorMessage = null)) }
            Event.OnShowTextSize -> setState { copy(showTextSizeSheet = true) }
            is Event.SetTextSize, Event.DismissTextSize -> setState { copy(showTextSizeSheet = false) }

            // Nothing in the app sends the remaining events.
            else -> Unit
        }
    }

    // ── Loading ──────────────────────────────────────────────────────────

    /**
     * Opens note [recordingId]: a note shared with the user goes through [SharedNoteController];
     * an own note is observed from the local database, its missing transcript fetched, its
     * insights observed and its status followed live until it completes.
     */
    internal fun transcribeRecording(recordingId: Int, sharedShareId: String? = null) {
        // Shared notes skip the local database. The view is marked shared, currentRecordingId is
        // set and the controller loads the note, and none of the own-note jobs below run.
        if (sharedShareId != null) {
            setState { copy(isSharedView = true, currentRecordingId = recordingId) }
            sharedNoteController.open(recordingId, sharedShareId)
            return
        }
        // An id that was re-keyed is followed to its current id before anything loads; for
        // example, 5 re-keyed to 9 opens 9.
        val id = resolveRekeys(recordingId)
        openRecordingId = id
        // The transcript shows loading until the row observation supplies it.
        setState { copy(currentRecordingId = id, transcript = ResourceUiState.Loading()) }
        recordingJob?.cancel()
        recordingJob = screenModelScope.launch {
            // A failed lookup is treated like a missing row.
            val recording = recordRepository.getRecording(id).getOrNull()
            if (recording == null) {
                // With no row, the transcript is marked empty and the no-recording dialog is
                // shown; no live sync or row observation starts.
                setState { copy(showNoRecordingDialog = true, transcript = ResourceUiState.Empty) }
                return@launch
            }
            // Audio counts as available only when the file is on disk and the row does not mark
            // the audio as deleted.
            val fileExists = audioPlayer.doesRecordingFileExist(recording.fileName) && !recording.audioDeleted
            setState {
                copy(
                    doesRecordingFileExist = fileExists,
                    audioFilePath = recording.fileName,
                    isPlayerVisible = fileExists && savedPlayerChoice,
                    duration = recording.duration.toLong(),
                )
            }
            // Live sync starts before the row observation because the collect below suspends for
            // as long as the job lives.
            startLiveSync(recording)
            // Suspends here for the life of the job, handing each row update to the
            // observe-recording closure.
            recordRepository.observeRecording(id).collect(TranscriptViewModelObserveRecordingClosure2(this@TranscriptViewModel))
        }
        insightsJob?.cancel()
        insightsJob = screenModelScope.launch {
            // Insights are keyed by Long, so the Int id is widened.
            insightRepository.getInsightsByRecordingId(id.toLong()).collect { insights ->
                val summary = summaryStateFrom(insights)
                setState {
                    // Processing is recomputed on top of the new summary fields, since hasSummary
                    // is one of noteProcessingState's inputs.
                    withProcessing(
                        copy(
                            summaryContent = summary.summaryContent,
                            readyInsightTypes = summary.readyInsightTypes,
                            summaryCreatedAtMs = summary.summaryCreatedAtMs,
                            hasSummary = summary.summaryContent != null,
                            insights = summary.readyInsightTypes.toList(),
                            insightsLoaded = true,
                            isSummaryLoading = false,
                        ),
                    )
                }
                // After every insights change, the live sync is told the recording status and
                // whether a summary exists, so it can see a summary arrive.
                liveSync?.onRecordingState(currentState.recording?.transcriptionStatus, currentState.hasSummary)
            }
        }
        uploadJob?.cancel()
        uploadJob = screenModelScope.launch {
            // uploadProgress maps recording ids to progress, and only whether this id is a key
            // matters here. distinctUntilChanged hands the closure just the transitions: absent,
            // absent, present gives false, then true.
            recordRepository.uploadProgress.map { id in it }.distinctUntilChanged()
                .collect { inProgress -> TranscriptViewModelTranscribeRecordingClosure5x2(this@TranscriptViewModel, id).invoke(inProgress) }
        }
    }

    private fun startLiveSync(recording: Recording) {
        // Re-opening the note already tracked, as the retry events do, keeps the existing live
        // sync instead of restarting it.
        if (trackedRecordingId == recording.id) return
        // The sync of a previously tracked note is stopped before the new one replaces it.
        liveSync?.stop()
        trackedRecordingId = recording.id
        // The sync acquires and releases realtime sessions through the coordinator closures. It
        // refreshes the status from the remote row, getting null when the refresh fails, and when
        // its summary wait runs out it sets summaryWaitExpired and recomputes processing. It
        // starts from the status and summary presence at this moment.
        liveSync = NoteLiveSync(
            recordingId = recording.id,
            scope = screenModelScope,
            liveUpdatesEnabled = currentState.noteFlags.noteLiveUpdatesEnabled,
            acquire = TranscriptViewModelStartLiveSyncSyncClosure(realtimeCoordinator),
            release = TranscriptViewModelStartLiveSyncSyncClosure2(realtimeCoordinator),
            events = realtimeCoordinator.events,
            syncInsights = { insightRepository.syncInsights(recording.id.toLong()) },
            refreshStatus = { recordRepository.refreshRecordingFromRemote(recording.id).getOrNull()?.status },
            awaitInitialSync = { insightRepository.syncInsights(recording.id.toLong()) },
            hasSummaryNow = { currentState.hasSummary },
            onSummaryWaitExpired = { setState { withProcessing(copy(summaryWaitExpired = true)) } },
        ).also { it.start(recording.transcriptionStatus, currentState.hasSummary) }
    }

    /** Follows [id] through the re-keys seen so far, at most [MAX_REKEY_HOPS] hops. */
    internal fun resolveRekeys(id: Int): Int {
        var current = id
        repeat(MAX_REKEY_HOPS) {
            // Each hop replaces the id with the re-key's newId, and the first id with no entry is
            // returned at once; with 5 to 9 and 9 to 12, resolving 5 gives 12 after two hops.
            current = rekeyedIds[current]?.newId ?: return current
        }
        // Reached only after all MAX_REKEY_HOPS hops, as in a cycle 5 to 9 to 5; the id reached by
        // the last hop is returned.
        return current
    }

    /** Asks the server for a transcript the local row lacks; the row update then shows it. */
    internal fun fetchMissingTranscript(recordingId: Int) {
        screenModelScope.launch {
            // A failure is logged with the recording id and the exception message.
            recordRepository.ensureTranscript(recordingId).onFailure { e ->
                Napier.w("Transcript fetch failed for $recordingId: ${e.message}")
                // An error replaces the transcript only when none is shown yet, so a transcript
                // that already loaded survives a failed refetch.
                if (currentState.transcript !is ResourceUiState.Success) {
                    setState { copy(transcript = ResourceUiState.Error(e.message.orEmpty())) }
                }
            }
        }
    }

    /** Segments for a JSON array, rich text for HTML, plain text otherwise. */
    internal fun parseTranscriptData(content: String): TranscriptData {
        // Shape detection uses the trimmed text, but rich and plain text keep the original content
        // with its whitespace.
        val trimmed = content.trim()
        return try {
            when {
                // A string framed by brackets is decoded as a segment list; "  [ ]  " yields an
                // empty segmented transcript.
                trimmed.startsWith("[") && trimmed.endsWith("]") ->
                    TranscriptData.Segmented(json.decodeFromString<List<TranscriptSegment>>(trimmed))
                isHtmlContent(trimmed) -> TranscriptData.RichText(content)
                else -> TranscriptData.PlainText(content)
            }
        } catch (e: Exception) {
            // Any exception here, such as bracketed text that is not valid segment JSON, falls
            // back to plain text instead of an error.
            TranscriptData.PlainText(content)
        }
    }

    /** [state] with its processing step recomputed from the recording's status and summary. */
    internal fun withProcessing(state: State): State {
        // Without a recording there is nothing to derive, and the state is returned unchanged.
        val recording = state.recording ?: return state
        // The inputs are the status text, the progress as an Int, whether a summary exists,
        // whether the note is of the text type, and whether the summary wait expired.
        return state.copy(
            processing = noteProcessingState(
                recording.transcriptionStatus,
                recording.transcriptionProgress.toInt(),
                state.hasSummary,
                recording.noteType == NoteType.TEXT.type,
                state.summaryWaitExpired,
            ),
        )
    }

    /** [state] with the speaker names read from its recording (none when the names UI is off). */
    internal fun withSpeakerNameState(state: State): State =
        if (!state.noteFlags.speakerNamesUiEnabled || state.isSharedView) state
        else state.copy(speakerNames = SpeakerNames.parse(state.recording?.speakerNames))

    // Re-derives processing from the current state without changing any other field.
    internal fun refreshProcessing() = setState { withProcessing(this) }

    /** Shows the speaker-names tip once AI-guessed names are present. */
    internal fun onSpeakerNamesUpdated() {
        // A name counts as guessed when its source is Ai.
        val hasGuessed = currentState.speakerNames.values.any { it.source == SpeakerNameSource.Ai }
        // The tip is only switched on here, and no state update is made when it is already
        // showing.
        if (hasGuessed && !currentState.showSpeakerNamesTip) setState { copy(showSpeakerNamesTip = true) }
    }

    /** [data] with each segment's speaker label replaced by its display name. */
    fun withDisplayNames(data: TranscriptData?): TranscriptData? {
        // Only segmented transcripts are renamed; rich text, plain text and null pass through as
        // given.
        val segmented = data as? TranscriptData.Segmented ?: return data
        // One snapshot is taken, so every segment resolves against the same names and profile
        // name.
        val state = currentState
        return TranscriptData.Segmented(
            segmented.segments.map {
                // Each segment keeps its other fields; only speaker is replaced by the resolved
                // text, with youText passed for the user's own label.
                it.copy(speaker = resolveSpeakerDisplay(it.speaker, state.speakerNames, state.profileName, youText).text)
            },
        )
    }

    // ── Player ───────────────────────────────────────────────────────────

    private fun play() {
        val state = currentState
        // With no audio path, play does nothing.
        val file = state.audioFilePath ?: return
        // allowsPlayback can stop playback without any message.
        if (!state.allowsPlayback) return
        // A missing file is no play error: the player is hidden instead.
        if (!audioPlayer.doesRecordingFileExist(file)) {
            markAudioGone()
            return
        }
        // isPlaying is set only after the player has been asked to play.
        audioPlayer.play(file)
        setState { copy(isPlaying = true) }
    }

    private fun pause() {
        audioPlayer.pause()
        setState { copy(isPlaying = false) }
    }

    private fun seekTo(position: Long) {
        // Clamped to 0..duration, with a negative duration counting as 0; with duration 120, a
        // seek to 130 lands on 120 and one to -5 lands on 0.
        val target = position.coerceIn(0, currentState.duration.coerceAtLeast(0))
        audioPlayer.seekTo(target)
        setState { copy(currentPosition = target) }
    }

    /** The audio file went away while the note was open: hide the player. */
    internal fun markAudioGone() {
        // Playback stops first, then the player is hidden and marked as having no file.
        audioPlayer.stop()
        setState { copy(doesRecordingFileExist = false, isPlaying = false, isPlayerVisible = false) }
    }

    // Position updates from the player are mirrored into state as they arrive.
    override fun onProgress(position: Long) = setState { copy(currentPosition = position) }

    // Completion resets the shown position to 0 and turns the play state off.
    override fun onCompletion() = setState { copy(isPlaying = false, currentPosition = 0) }

    override fun onError(error: Exception) {
        val state = currentState
        // No audio path counts as a missing file.
        val fileMissing = state.audioFilePath?.let { !audioPlayer.doesRecordingFileExist(it) } ?: true
        // NotePlayerAvailability decides from the missing file and the row's audioDeleted flag
        // whether the error dialog is shown; playing stops either way.
        val suppress = NotePlayerAvailability.shouldSuppressPlayError(fileMissing, state.recording?.audioDeleted ?: false)
        setState { copy(isPlaying = false, showAudioErrorDialog = !suppress) }
    }

    // ── Actions ──────────────────────────────────────────────────────────

    private fun onMenuItem(item: NoteMenuItemId) {
        // The more menu closes for every item before that item's action runs.
        setState { copy(showMoreMenu = false) }
        when (item) {
            NoteMenuItemId.RENAME -> setState { copy(showRenameDialog = true) }
            // With speaker names on, renaming is Pro whichever way it is reached (as a tap on a speaker).
            NoteMenuItemId.EDIT_SPEAKERS -> screenModelScope.launch {
                val state = currentState
                // The multi-speaker dialog opens when the names UI is off or the rename check
                // allows it. Otherwise the upgrade prompt opens, labelled with the first segment's
                // speaker, or with an empty label when there is no segmented transcript.
                if (!state.noteFlags.speakerNamesUiEnabled || speakerRenameFlow.isAllowed()) setState { copy(showMultiSpeakerEditDialog = true) }
                else setState { copy(showSpeakerRenameUpgrade = (state.transcriptData as? TranscriptData.Segmented)?.segments?.firstOrNull()?.speaker.orEmpty()) }
            }
            NoteMenuItemId.EDIT_USER_NOTES -> setState { copy(showEditUserNotes = true) }
            NoteMenuItemId.MOVE_TO_FOLDER -> setEffect { Effect.OpenSelectLabels(fromMenu = true) }
            NoteMenuItemId.TEXT_SIZE -> setState { copy(showTextSizeSheet = true) }
            NoteMenuItemId.EDIT_TRANSCRIPT -> editSegmentAt(0)
            NoteMenuItemId.EDIT_NOTE -> setEffect { Effect.OpenWriteNote }
            NoteMenuItemId.COPY_TEXT -> copyText()
            // Menu ratings target the summary or the transcript according to the selected tab.
            NoteMenuItemId.RATE_GOOD -> rate(rateTarget(), NoteRating.GOOD)
            NoteMenuItemId.RATE_NOT_GOOD -> rate(rateTarget(), NoteRating.NOT_GOOD)
            NoteMenuItemId.SHARE_LINK, NoteMenuItemId.SHARE_TEAM -> setEffect { Effect.OpenShare }
            NoteMenuItemId.RETRANSCRIBE -> retranscribe()
            // The delete item only asks for confirmation; DeleteNote does the deleting.
            NoteMenuItemId.DELETE -> setState { copy(showDeleteConfirm = true) }
        }
    }

    // Tab 0 is the summary, and every other tab rates the transcript.
    private fun rateTarget() = if (currentState.selectedTab == 0) NoteFeedbackTarget.SUMMARY else NoteFeedbackTarget.TRANSCRIPT

    private fun rename(name: String) {
        val id = openRecordingId ?: return
        val trimmed = name.trim()
        // Both editors close even when nothing ends up saved.
        setState { copy(isEditingName = false, showRenameDialog = false) }
        // Blank names and names equal to the current one are dropped; "  Call  " on a note named
        // "Call" saves nothing.
        if (trimmed.isEmpty() || trimmed == currentState.recording?.displayName) return
        screenModelScope.launch {
            // A failed save shows the generic save-note error dialog.
            recordRepository.updateRecordingDisplayName(id, trimmed)
                .onFailure { setState { copy(error = ErrorDialogContent(Res.string.save_note_error_title, Res.string.save_note_error_message)) } }
        }
    }

    /** Opens the line editor; editing the transcript is for subscribers. */
    private fun editSegmentAt(index: Int) {
        // Shared notes and transcripts that are not segmented cannot be edited line by line.
        if (currentState.isSharedView || currentState.transcriptData !is TranscriptData.Segmented) return
        // Subscribers get the line editor at index; everyone else gets the premium dialog.
        if (currentState.userIsSubscribed) setState { copy(editingSegmentIndex = index) }
        else setState { copy(showEditTranscriptPremiumDialog = true) }
    }

    private fun saveSegmentText(index: Int, text: String) {
        val state = currentState
        val recording = state.recording ?: return
        // Only segmented transcripts have lines to edit.
        val data = state.transcriptData as? TranscriptData.Segmented ?: return
        // The editor closes before the edit is applied.
        setState { copy(editingSegmentIndex = null) }
        // NoteTextActions.editSegment returning null means nothing is saved, and the transcript
        // stays as it was.
        val edited = NoteTextActions.editSegment(data.segments, index, text) ?: return
        applySegments(recording, data, state.transcript, edited)
    }

    private fun deleteSegment(index: Int) {
        val state = currentState
        val recording = state.recording ?: return
        val data = state.transcriptData as? TranscriptData.Segmented ?: return
        // An out-of-range index is ignored, and the editor stays as it was.
        if (index !in data.segments.indices) return
        setState { copy(editingSegmentIndex = null) }
        applySegments(recording, data, state.transcript, data.segments.filterIndexed { i, _ -> i != index })
    }

    private fun applySegments(
        recording: Recording,
        previousData: TranscriptData,
        previousTranscript: ResourceUiState<String>,
        segments: List<TranscriptSegment>,
    ) {
        // The serialised JSON is both what gets saved and what the transcript state holds, so the
        // two stay in step.
        val json = NoteTextActions.serialise(segments)
        // Shown at once; the closure restores the previous text if the save fails.
        setState { copy(transcriptData = TranscriptData.Segmented(segments), transcript = ResourceUiState.Success(json)) }
        screenModelScope.launch {
            // The save runs in its own coroutine in the screen scope, after the new lines are
            // already shown.
            TranscriptViewModelHandleSaveSegmentTextClosure3(json, this@TranscriptViewModel, recording, previousData, previousTranscript)
                .invoke(this)
        }
    }

    private fun copyText() {
        val state = currentState
        // Tab 0 copies the summary, and other tabs copy the transcript with speaker labels
        // replaced by display names.
        val isSummaryTab = state.selectedTab == 0
        // A null result means there is nothing to copy, and no effect is sent.
        val text = NoteTextActions.copyText(
            isSummaryTab = isSummaryTab,
            summaryContent = state.summaryContent,
            namedTranscript = withDisplayNames(state.transcriptData),
            recordingName = state.recording?.displayName ?: state.sharedNote?.title.orEmpty(),
        ) ?: return
        // The analytics id also depends on the tab.
        analyticsHelper.logButtonClicked(NoteTextActions.copyAnalyticsId(isSummaryTab))
        // The copy effect is sent before the confirmation message.
        setEffect { Effect.CopyText(text) }
        setEffect { Effect.ShowMessage(Res.string.copied_to_clipboard) }
    }

    private fun onSpeakerTap(label: String) {
        // State is captured before launching, so the tap is judged against the transcript and
        // names at the moment of the tap.
        val state = currentState
        screenModelScope.launch {
            // Counts the lines spoken under this label; the count is 0 when the transcript is not
            // segmented.
            val occurrences = (state.transcriptData as? TranscriptData.Segmented)?.segments?.count { it.speaker == label } ?: 0
            when (
                val outcome = speakerRenameFlow.onSpeakerTap(
                    label = label,
                    isSharedView = state.isSharedView,
                    namesUiEnabled = state.noteFlags.speakerNamesUiEnabled,
                    names = state.speakerNames,
                    profileName = state.profileName,
                    attendees = state.attendeeNames,
                    occurrences = occurrences,
                )
            ) {
                // An ignored tap changes nothing, and Legacy opens the older single-speaker dialog
                // for this label.
                SpeakerTapOutcome.Ignored -> Unit
                SpeakerTapOutcome.Legacy -> setState { copy(showSpeakerEditDialog = true, editingSpeakerName = label) }
                is SpeakerTapOutcome.Upgrade -> setState { copy(showSpeakerRenameUpgrade = outcome.label) }
                is SpeakerTapOutcome.Rename -> setState { copy(renameSpeakerSheet = outcome.sheet) }
            }
        }
    }

    private fun saveSpeakerNames(updates: Map<String, String>) {
        // Entries with a blank new name or an unchanged name are dropped; {A to "Ann", B to "B", C
        // to " "} keeps only A to "Ann".
        val changed = updates.filter { (label, name) -> name.isNotBlank() && name != label }
        // Nothing is saved when no name changes or no note is open, which also keeps
        // currentRecordingIdOrThrow from throwing during the save.
        if (changed.isEmpty() || openRecordingId == null) return
        screenModelScope.launch {
            // On success the returned names replace speakerNames in state; a failure shows the
            // generic save error.
            speakerRenameFlow.save(changed)
                .onSuccess { names -> setState { copy(speakerNames = names) } }
                .onFailure { setState { copy(error = ErrorDialogContent(Res.string.save_note_error_title, Res.string.save_note_error_message)) } }
        }
    }

    private fun rate(target: NoteFeedbackTarget, rating: NoteRating) {
        // Needs an open note; the rate menu closes before the controller records the rating.
        val id = openRecordingId ?: return
        setState { copy(rateMenuTarget = null) }
        screenModelScope.launch { feedbackController.rate(id, target, rating) }
    }

    /** Saves the user's notes on the local recording; the row update shows them. */
    private fun saveUserNotes(notes: String) {
        val id = openRecordingId ?: return
        // The flag drives the saving indicator and is cleared after either outcome.
        setState { copy(isSavingUserNotes = true) }
        screenModelScope.launch {
            // On success the editor closes; on failure it stays open and the save error is shown.
            updateUserNotesUseCase(id, notes)
                .onSuccess { setState { copy(isSavingUserNotes = false, showEditUserNotes = false) } }
                .onFailure {
                    setState {
                        copy(
                            isSavingUserNotes = false,
                            error = ErrorDialogContent(Res.string.save_note_error_title, Res.string.save_note_error_message),
                        )
                    }
                }
        }
    }

    /** Writes the summary again from the transcript and the user's notes. */
    private fun updateSummaryWithNotes() {
        val state = currentState
        val recording = state.recording ?: return
        // Both a recording and user notes are needed; otherwise nothing is regenerated.
        val notes = state.userNotes ?: return
        // While a regeneration is running, further requests do nothing.
        if (state.isUpdatingSummary) return
        // Uses the loaded transcript when there is one, otherwise the row's text content, or empty
        // text.
        val transcript = (state.transcript as? ResourceUiState.Success)?.data ?: recording.textContent.orEmpty()
        setState { copy(isUpdatingSummary = true) }
        screenModelScope.launch {
            // A failure is only logged; no error dialog is shown.
            updateSummaryWithNotesUseCase(recording.id.toLong(), transcript, notes)
                .onFailure { Napier.w("Summary update failed: ${it.message}") }
            // The flag is cleared after either outcome.
            setState { copy(isUpdatingSummary = false) }
        }
    }

    private fun moveToFolder(labelId: Long?) {
        val id = openRecordingId ?: return
        screenModelScope.launch {
            // A null label means no folder: every label currently in state.labels is removed one
            // by one.
            if (labelId == null) {
                currentState.labels.forEach { labelRepository.removeLabelFromRecording(id, it.id.toInt()) }
            } else {
                // Assigning adds this one label; labels already on the note are not removed here.
                labelRepository.assignLabelToRecording(id, labelId.toInt())
            }
        }
    }

    /** Deletes the note (stopping playback first) and leaves the screen. */
    private fun deleteNote() {
        // Without a loaded recording there are no actions, and the delete is ignored.
        val actions = recordActions ?: return
        // The dialog closes and isPlaying is cleared at once, before the delete result is known.
        setState { copy(showDeleteConfirm = false, isPlaying = false) }
        screenModelScope.launch {
            // Navigation back happens only after a successful delete.
            actions.delete()
                .onSuccess { setEffect { Effect.NavigateBack } }
                .onFailure { setState { copy(error = ErrorDialogContent(Res.string.save_note_error_title, Res.string.save_note_error_message)) } }
        }
    }

    /** A failed note is uploaded again; a completed one gets a full transcription. */
    private fun retranscribe() {
        val recording = currentState.recording ?: return
        screenModelScope.launch {
            // Only a partial transcript asks the server for the full one; other notes are transcribed again.
            if (recording.partialTranscript != null && recording.transcriptionStatus.equals(TranscriptStatus.COMPLETED.status, ignoreCase = true)) {
                // The result decides the reply. UPGRADE_REQUIRED opens the premium dialog, QUEUED
                // or ALREADY_RUNNING report that the job started, and anything else reports
                // failure.
                val result = requestFullTranscriptionUseCase(recording.id)
                if (result == FullTranscriptionResult.UPGRADE_REQUIRED) setState { copy(showEditTranscriptPremiumDialog = true) }
                else setEffect {
                    Effect.ShowMessage(
                        if (result == FullTranscriptionResult.QUEUED || result == FullTranscriptionResult.ALREADY_RUNNING) Res.string.full_transcription_started
                        else Res.string.full_transcription_failed,
                    )
                }
                // A partial note never falls through to the retranscribe below.
                return@launch
            }
            // Without record actions the coroutine ends quietly. LimitReached shows its max
            // through retryLimitReached.
            when (val outcome = recordActions?.retranscribe() ?: return@launch) {
                // A started retranscription clears lazyTranscriptFetchStarted, so a missing
                // transcript can be requested again.
                RetranscribeOutcome.Started -> lazyTranscriptFetchStarted = false
                is RetranscribeOutcome.LimitReached -> setState { copy(retryLimitReached = outcome.max) }
                RetranscribeOutcome.Failed -> setEffect { Effect.ShowMessage(Res.string.full_transcription_failed) }
            }
        }
    }

    private fun exportPdf(transcript: String, isSummary: Boolean) {
        val recording = currentState.recording
        // The title and date fall back to the shared note when no own recording is loaded. The
        // shared note's date is converted to the device's time zone, and an empty date is passed
        // when neither exists.
        val title = recording?.displayName ?: currentState.sharedNote?.title.orEmpty()
        val date = recording?.dateTime?.toString()
            ?: currentState.sharedNote?.dateTime?.toLocalDateTime(TimeZone.currentSystemDefault())?.toString().orEmpty()
        screenModelScope.launch {
            // isSummary picks markdown export of the summary text; otherwise the text is exported
            // as a transcript.
            if (isSummary) pdfExporter.exportMarkdownToPdf(title, transcript, date)
            else pdfExporter.exportTranscriptToPdf(title, transcript, date)
        }
    }

    private fun exportAudio() {
        // With no audio path there is nothing to export.
        val path = currentState.audioFilePath ?: return
        screenModelScope.launch { audioExportManager.exportAudioFile(path) }
    }

    /** Creates the share link on first use, then turns it on or off. */
    private fun toggleShareLink() {
        val recording = currentState.recording ?: return
        // Only a recording with a remote id can be shared; otherwise nothing happens, not even the
        // loading flag.
        val remoteId = recording.remoteId ?: return
        setState { copy(isShareLinkLoading = true) }
        screenModelScope.launch {
            // With no URL yet, a link is created and the URL and enabled flag come from the reply.
            // Otherwise an enabled link is disabled and a disabled one is enabled, both keeping
            // the existing URL.
            val result = when {
                currentState.shareUrl == null -> shareRepository.createShareLink(remoteId, recording.id).map { it.url to it.isEnabled }
                currentState.isShareEnabled -> shareRepository.disableShareLink(remoteId, recording.id).map { currentState.shareUrl to false }
                else -> shareRepository.enableShareLink(remoteId, recording.id).map { currentState.shareUrl to true }
            }
            // Success stores the URL and flag and opens the share sheet; failure clears loading
            // and shows the share link error.
            result
                .onSuccess { (url, enabled) ->
                    setState { copy(shareUrl = url, isShareEnabled = enabled, isShareLinkLoading = false, showShareLinkSheet = true) }
                }
                .onFailure {
                    setState {
                        copy(isShareLinkLoading = false, error = ErrorDialogContent(Res.string.share_link_error_title, Res.string.share_link_error_message))
                    }
                }
        }
    }

    // ── Rating prompt ────────────────────────────────────────────────────

    /** The enjoyment prompt is asked only on an own note that has its summary. */
    internal suspend fun ratingGateAllows(): Boolean = currentState.hasSummary && !currentState.isSharedView

    // A false candidate skips the query. Otherwise the policy sees the count of completed
    // recordings, taken as 0 when counting fails.
    internal suspend fun shouldShowReviewDialogNow(candidate: Boolean): Boolean =
        candidate && ReviewPromptPolicy.isEligible(recordRepository.countCompletedRealRecordings().getOrDefault(0L))

    internal fun requestEnjoymentPrompt() {
        screenModelScope.launch {
            // The closure decides whether to prompt, and the dialog opens only on true.
            if (TranscriptViewModelRequestEnjoymentPromptClosure2(this@TranscriptViewModel).invoke()) {
                setState { copy(showEnjoymentDialog = true) }
            }
        }
    }

    /** Gives billing at most [BILLING_READY_WAIT_MS] to become ready before an entitlement check. */
    private suspend fun awaitBillingReady() {
        // withTimeoutOrNull returns null after the wait without throwing, so the entitlement check
        // still runs when billing is slow.
        withTimeoutOrNull(BILLING_READY_WAIT_MS) {
            TranscriptViewModelSpeakerRenameFlowClosure1x1(this@TranscriptViewModel).invoke(this)
        }
    }

    // Throws IllegalStateException when no note is open; saveSpeakerNames returns early in that
    // case.
    private fun currentRecordingIdOrThrow(): Int = openRecordingId ?: error("No recording open")

    override fun onDispose() {
        // The listener is removed first so no more player callbacks reach this view model; then
        // playback and the live sync stop before the base class disposes.
        audioPlayer.removeListener(this)
        audioPlayer.stop()
        liveSync?.stop()
        // Cleared so nothing refers to a stopped sync.
        liveSync = null
        super.onDispose()
    }

    private companion object {
        /**
         * ignoreUnknownKeys lets segments carry extra fields, and isLenient accepts relaxed JSON
         * such as unquoted strings.
         */
        val json = Json { ignoreUnknownKeys = true; isLenient = true }
    }
}
