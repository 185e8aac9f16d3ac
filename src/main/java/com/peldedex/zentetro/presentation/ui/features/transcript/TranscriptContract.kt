package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.TranslationInsight
import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackReason
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.notesFloorPercentFor
import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.stepTranscribePercentFor
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.component.PartialDialogState
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerIdentity
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import database.CustomPrompt
import database.Label
import database.Recording
import kotlin.time.Instant
import org.jetbrains.compose.resources.StringResource

/**
 * Groups the screen's MVI contract types (Event, State, Effect and the types they carry); the
 * interface itself holds no state and no behaviour of its own.
 */
interface TranscriptContract {

    /**
     * Sealed, so a `when` over Event must handle every case listed here; adding one breaks any
     * exhaustive handler until it covers the new case. Data objects carry no payload and compare
     * equal to themselves, so repeated sends are indistinguishable.
     */
    sealed interface Event : UiEvent {

        // ── Action events ─────────────────────────────────────────────────────

        /** Requests transcription of [recordingId]. */
        data class TranscribeRecording(val recordingId: Int, val sharedShareId: String? = null) : Event

        /** Retries fetching the transcript. */
        data object RetryTranscriptFetch : Event

        /** Shares [transcript]. */
        data class OnShareClick(val transcript: String) : Event

        /** Exports [transcript] to PDF. */
        data class OnExportToPdf(val transcript: String, val isSummary: Boolean = false) : Event

        /** Exports the audio of recording [recordingId]. */
        data class OnExportAudio(val recordingId: Int) : Event

        /** Saves an edited [transcript] for [recordingId]. */
        data class OnSaveTranscript(val recordingId: Int, val transcript: String) : Event

        /** Renames the loaded recording to [displayName]. */
        data class OnRenameRecording(val displayName: String) : Event

        /** Toggles name editing. */
        data object ToggleNameEditing : Event

        /** Starts or stops playback. */
        data object TogglePlayPause : Event

        /** Signals a click on the speaker [speakerName]. */
        data class OnSpeakerClick(val speakerName: String) : Event

        /** Shows the multi-speaker edit dialog. */
        data object OnShowMultiSpeakerEditDialog : Event
        /** Dismisses the speaker edit dialog. */
        data object DismissSpeakerEditDialog : Event
        /** Dismisses the multi-speaker edit dialog. */
        data object DismissMultiSpeakerEditDialog : Event

        /**
         * Carries both names because the edit is keyed by the old speaker name, which identifies
         * which entries to rename.
         */
        data class OnUpdateSpeakerName(val oldSpeakerName: String, val newSpeakerName: String) : Event

        /**
         * Keys are current speaker names, values their replacements, so one event renames several
         * speakers at once.
         */
        data class OnUpdateAllSpeakers(val speakerNameMap: Map<String, String>) : Event

        data object TogglePlayerExpanded : Event

        data object TogglePlayerVisibility : Event

        /** Docks the player as mini, expanded or hidden. */
        data class SetPlayerDock(val dock: PlayerDock) : Event

        /** Brings a hidden player back as mini and starts playback. */
        data object UnhideAndPlay : Event

        /**
         * Position is an absolute target, not an offset like Forward10Seconds and Rewind10Seconds.
         */
        data class SeekTo(val position: Long) : Event

        data object Forward10Seconds : Event

        data object Rewind10Seconds : Event

        data object ClearAudioErrorDialog : Event

        // Dialog & Error events
        data object DismissPremiumDialog : Event

        data object ShowPremiumDialog : Event

        data object ClearError : Event

        data object ShowEnjoymentDialog : Event

        data object DismissEnjoymentDialog : Event

        data object EnjoymentDialogYes : Event

        data object EnjoymentDialogNo : Event

        data object ShowRatingDialog : Event

        data object DismissRatingDialog : Event

        data object GotProblemRateUsDialog : Event

        data object RateApp : Event

        data object InAppReviewShown : Event

        // Share-link events
        data object OnCreateShareLink : Event

        data object OnToggleShareLink : Event

        data object OnCopyShareLink : Event

        data object DismissShareLinkSheet : Event

        /**
         * Appears only with the share-link events, though the shown code never links the prompt to
         * them.
         */
        data object DismissUpgradePrompt : Event

        // ── Orphan-link flow events ────────────────────────────────────────
        data object OnOrphanLinkClick : Event

        data object DismissOrphanLinkSheet : Event

        /**
         * The account id travels in the event itself; the other orphan-link events are objects
         * with no payload.
         */
        data class OnOrphanAccountSelected(val accountId: String) : Event

        data object DismissOrphanLinkError : Event

        /** Dismiss the orphan link success message. */
        data object DismissOrphanLinkSuccess : Event

        /** Dismiss the speaker-naming hint. */
        data object DismissSpeakerNamesTip : Event

        /** Save a single-speaker name from the rename sheet. */
        data class OnSaveSpeakerRename(
            val label: String,
            val name: String,
            val pickedAttendee: Boolean,
        ) : Event

        data object DismissRenameSpeakerSheet : Event

        /** Dismiss the rename-speaker upgrade hint. */
        data object DismissSpeakerRenameUpgrade : Event

        /** The upgrade hint's call-to-action was tapped. */
        data object OnSpeakerRenameUpgradeCta : Event

        /**
         * Page is the zero-based tab index reported by the pager.
         */
        data class OnTabSelected(val page: Int) : Event

        data object OpenMoreMenu : Event

        data object DismissMoreMenu : Event

        /**
         * Carries the tapped entry's NoteMenuItemId so one event serves every item in the more
         * menu.
         */
        data class OnMenuItemClick(val item: NoteMenuItemId) : Event

        data object OnOpenShare : Event

        data object OnChipPeopleClick : Event

        data object OnChipFolderClick : Event

        /**
         * Rating flow: OnRateClick opens the menu for a target, OnRate records the choice, then
         * reasons are toggled, commented on, and sent or skipped.
         */
        data class OnRateClick(val target: NoteFeedbackTarget) : Event

        data object DismissRateMenu : Event

        /**
         * Carries its own target rather than relying on the one passed to OnRateClick.
         */
        data class OnRate(val target: NoteFeedbackTarget, val rating: NoteRating) : Event

        data class OnToggleReason(val reason: NoteFeedbackReason) : Event

        data class OnReasonsCommentChange(val text: String) : Event

        data object OnSendReasons : Event

        data object OnSkipReasons : Event

        // Insight actions.
        data object OpenInsightsSheet : Event

        data object DismissInsightsSheet : Event

        /** Selects insight [type]; [fromFavourites] tells whether it was picked from the favourites. */
        data class OnInsightSelected(
            val type: com.peldedex.zentetro.domain.model.InsightType,
            val fromFavourites: Boolean,
        ) : Event

        /** Toggles [type] in the favourites set. */
        data class OnToggleFavouriteInsight(
            val type: com.peldedex.zentetro.domain.model.InsightType,
        ) : Event

        /**
         * Carries the favourite value to apply.
         */
        data class OnToggleFavouritePrompt(val promptId: Long, val favourite: Boolean) : Event

        data object OnAskAnything : Event

        data object OnShowRenameDialog : Event

        data object DismissRenameDialog : Event

        data object OnShowTextSize : Event

        data object DismissTextSize : Event

        data object DismissShareToTeam : Event

        data object OnEditTranscript : Event

        data object OnOpenWriteNote : Event

        data class OnLineClick(val index: Int) : Event

        /**
         * Index points at the edited transcript segment.
         */
        data class OnSaveSegmentText(val index: Int, val text: String) : Event

        data object DismissSegmentEdit : Event

        data object OnCopyText : Event

        data object OnRetranscribe : Event

        data object DismissRetryLimit : Event

        /**
         * Starts the load that fills recording, transcript and transcriptData in State.
         */
        data object LoadRecordingDetails : Event

        data object LoadCustomPrompts : Event

        data object LoadProfileName : Event

        data class UpdateRecordingName(val name: String) : Event

        /**
         * The flag tells the handler whether playback should resume after the name edit ends.
         */
        data class EditNameState(val returnPlayBack: Boolean) : Event

        /**
         * The placeholder text is provided by the screen when AI chat opens.
         */
        data class TriggerAiChat(val placeholder: String) : Event

        data object CloseAiChat : Event

        data object CheckRecordingFile : Event

        // Audio related events
        data object PlayAudio : Event

        data object PauseAudio : Event

        data object StopAudio : Event

        data object RewindPlayback : Event

        data object FastForwardPlayback : Event

        data object UpdateProgress : Event

        data object HideAudioErrorDialog : Event

        /**
         * The player opens for an explicit file path, so it does not depend on recording having
         * loaded.
         */
        data class ShowPlayer(val filePath: String) : Event

        data object HidePlayer : Event

        /**
         * The position comes with the dismissal, so the last playback point is not lost when the
         * player goes away.
         */
        data class PlayerDismissed(val positionMillis: Long) : Event

        data object RetryLoadAudio : Event

        data object LoadLabels : Event

        /**
         * The label id is nullable, so a recording can be sent with no label.
         */
        data class UpdateLabelForRecording(val labelId: Long?) : Event

        /**
         * Segments are addressed by index. An index is only meaningful against the transcriptData
         * it was read from, so a stale index after a delete can point at a different segment.
         */
        data class UpdateSegmentText(val segmentIndex: Int, val newText: String) : Event

        /**
         * Deleting shifts the indices of later segments, which also affects editingSegmentIndex.
         */
        data class DeleteSegment(val segmentIndex: Int) : Event

        data object ShowEditTranscriptPremiumDialog : Event

        data object DismissEditTranscriptPremiumDialog : Event

        data object RegenerateWithAi : Event

        /**
         * Retries generation through a named alternative path. RegenerateWithAi is the general
         * regenerate action.
         */
        data object RetryWithGemini : Event

        data object NavigateToGetPro : Event

        /**
         * The threshold is passed in minutes by the caller rather than fixed here.
         */
        data class CheckRetryLimit(val minMinutes: Int) : Event

        data object LoadSubscriptionStatus : Event

        // Insight-related events
        data object RequestInsightGeneration : Event

        /**
         * Clears the translations list held in State.
         */
        data object ClearTranslations : Event

        data object ResumeAiAnalysis : Event

        data object DismissNoteChallenges : Event

        /**
         * Inline rename flow, separate from the bottom-sheet flow of OpenRenameSpeakerSheet. Both
         * are keyed by speakerId.
         */
        data class StartRenameSpeaker(val speakerId: String) : Event

        data object CancelSpeakerRename : Event

        data object ToggleSaveVoiceProfile : Event

        data class UpdateRenameName(val name: String) : Event

        data object ConfirmRenameSpeaker : Event

        data object LoadProcessingState : Event

        /** Opens the speaker-rename bottom sheet for [speakerId]. */
        data class OpenRenameSpeakerSheet(val speakerId: String) : Event

        /** Selects one of the rename sheet's suggestions. */
        data class SelectRenameSpeakerSuggestion(val suggestion: String) : Event

        /** Toggles whether the speaker's voice is saved. */
        data class SetRenameSpeakerSaveVoice(val saveVoice: Boolean) : Event

        /** Confirms the rename sheet. */
        data object ApplyRenameSpeakerSheet : Event

        data object RetryGetSummary : Event

        data object DismissSpeakerRenamePrompt : Event

        /**
         * Unlike StartRenameSpeaker, this event is keyed by the displayed name rather than a
         * speaker id.
         */
        data class StartEditingSpeaker(val currentName: String) : Event

        /**
         * The old name is carried along with the new one, so the handler can find what to replace.
         * applyToAll widens the rename beyond a single occurrence.
         */
        data class RenameSpeaker(val oldName: String, val newName: String, val applyToAll: Boolean) : Event

        data class EnjoymentResponse(val isEnjoying: Boolean) : Event

        data object CheckShouldShowRating : Event

        data object RequestInAppReview : Event

        data object DismissInAppReview : Event

        /**
         * The context is typed Any? so this contract needs no platform type. The handler has to
         * check or cast it before use.
         */
        data class ShareFile(val context: Any?) : Event

        // Feedback / rating
        data class LoadFeedback(val noteId: Int) : Event

        /**
         * A rating is tied to a target, matching the per-target feedback map in State.
         */
        data class Rate(val target: NoteFeedbackTarget, val rating: NoteRating) : Event

        /**
         * The reasons belong to one feedback target. The suggestion is optional free text.
         */
        data class SubmitReasons(
            val target: NoteFeedbackTarget,
            val reasons: List<NoteFeedbackReason>,
            val suggestion: String?,
        ) : Event

        data object DismissReasonsSheet : Event

        // Chrome actions (menu wiring)
        data object DeleteNote : Event

        data object CancelDelete : Event

        data class RenameNote(val name: String) : Event

        data object ShowRenameDialog : Event

        data object HideRenameDialog : Event

        /**
         * Opening the editor for a segment pairs with StopEditingTranscriptSegment. State holds
         * one editingSegmentIndex, so only one segment is edited at a time.
         */
        data class StartEditingTranscriptSegment(val segmentIndex: Int) : Event

        data object StopEditingTranscriptSegment : Event

        data object DismissSpeakerEditPremiumDialog : Event

        data object NavigateToPaywall : Event

        data object DismissAudioErrorDialog : Event

        /**
         * Text size is sent as a Float scale factor, not as an absolute size.
         */
        data class SetTextSize(val scale: Float) : Event

        // Share-to-team destination sheet
        data object OpenShareToTeam : Event

        /**
         * The workspace is identified by its organization id. KeepPersonal is the alternative
         * outcome of the same sheet.
         */
        data class ShareToTeamWorkspace(val organizationId: Int) : Event

        data object KeepPersonal : Event

        // Send-to-recipient
        /** "Share" tap: show the member disclosure modal. */
        data object RequestSendToRecipient : Event

        /** Disclosure accepted: open the composer. */
        data object ContinueSendToRecipient : Event

        /** Composer dismissed or returned. */
        data object ShareFlowClosed : Event

        /** Imports the share insights cache. */
        data object ImportShareInsightsCache : Event

        data object OpenTeamMemberSheet : Event

        data object DismissTeamMemberSheet : Event

        /** Summary edit: open + dismiss the edit sheet. */
        data object OpenEditUserNotes : Event

        data object DismissEditUserNotes : Event

        /** User tapped the Edit pill on a personal summary. */
        data object EditSummaryClicked : Event

        /** Persist the edited user-notes for [organizationId]. */
        data class SaveUserNotes(val organizationId: Int, val notes: String) : Event

        /** "Show in My Notes": declines sharing. [onDone] fires after the decline succeeds. */
        data class DeclineAndShowInMyNotes(val orgId: Int, val onDone: () -> Unit) : Event
    }

    /**
     * Single immutable snapshot of the transcript screen; each change is a copy with new fields.
     * The derived getters at the end are recomputed on every read from recording, noteFlags and
     * the share-view fields, so they can never drift from those fields. Each step percent getter
     * returns null both when the summary steps flag is off and when recording is null, so a null
     * percent alone does not tell which case applies. transcriptionProgress is cut to Int with
     * toInt() before the step helpers see it, dropping any fraction. Playback and Ask AI share one
     * share-view rule: outside the share view it does not apply, and inside it they wait until
     * sharedNote is loaded, so a shared link shows neither control while its header is still null.
     * Insights ignore sharedNote and stay hidden for the whole share view.
     */
    data class State(
        val transcript: ResourceUiState<String> = ResourceUiState.Idle,
        val transcriptData: TranscriptData? = null,
        val recording: Recording? = null,
        val currentRecordingId: Int? = null,
        val showNoRecordingDialog: Boolean = false,
        val enableAiChat: Boolean = false,
        val isEditingName: Boolean = false,
        val aiChatCompleted: Boolean = false,
        val doesRecordingFileExist: Boolean = false,
        val isPlayerExpanded: Boolean = false,
        val isPlaying: Boolean = false,
        val currentPosition: Long = 0,
        val duration: Long = 0,
        val showAudioErrorDialog: Boolean = false,
        val isPlayerVisible: Boolean = false,
        val playerDock: PlayerDock = PlayerDock.Mini,
        val labels: List<Label> = emptyList(),
        val showEditTranscriptPremiumDialog: Boolean = false,
        val userIsSubscribed: Boolean = false,
        val customPrompts: List<CustomPrompt> = emptyList(),
        val insights: List<InsightType> = emptyList(),
        val targetLanguage: String? = null,
        val translations: List<TranslationInsight> = emptyList(),
        val showSpeakerEditDialog: Boolean = false,
        val editingSpeakerName: String? = null,
        val showMultiSpeakerEditDialog: Boolean = false,
        val showEnjoymentDialog: Boolean = false,
        val showRatingDialog: Boolean = false,
        val actionShowInAppReview: Boolean = false,
        val shareUrl: String? = null,
        val isShareEnabled: Boolean = false,
        val isShareLinkLoading: Boolean = false,
        val showShareLinkSheet: Boolean = false,
        val audioFilePath: String? = null,
        val error: ErrorDialogContent? = null,
        val desktopReviewUrl: String? = null,
        val featureAccessResult: FeatureAccessResult? = null,
        val isSharedView: Boolean = false,
        val sharedByDisplayName: String? = null,
        val sharedNote: SharedNoteHeader? = null,
        val orphanCall: OrphanCallLinkState? = null,
        val noteFlags: NoteFeatureFlags = NoteFeatureFlags(),
        val hasSummary: Boolean = false,
        val insightsLoaded: Boolean = false,
        val summaryContent: String? = null,
        /** The summary is waiting on an in-flight generation. */
        val isSummaryLoading: Boolean = false,
        val readyInsightTypes: Set<InsightType> = emptySet(),
        val summaryWaitExpired: Boolean = false,
        val processing: NoteProcessingState = NoteProcessingState.ShowSummary,
        val uploadPercent: Int? = null,
        val speakerNames: Map<String, SpeakerName> = emptyMap(),
        val profileName: String? = null,
        val showSpeakerNamesTip: Boolean = false,
        val showSpeakerRenameUpgrade: String? = null,
        val renameSpeakerSheet: RenameSheetState? = null,
        val attendeeNames: List<String> = emptyList(),
        val selectedTab: Int = 0,
        val favouriteInsightTypes: List<InsightType> = emptyList(),
        val feedback: Map<NoteFeedbackTarget, NoteRating> = emptyMap(),
        val isRatingSaving: Boolean = false,
        val reasonsSheet: ReasonsSheetState? = null,
        val showMoreMenu: Boolean = false,
        val rateMenuTarget: NoteFeedbackTarget? = null,
        val showInsightsSheet: Boolean = false,
        val showDeleteConfirm: Boolean = false,
        val showRenameDialog: Boolean = false,
        val showTextSizeSheet: Boolean = false,
        val showShareToTeamSheet: Boolean = false,
        val editingSegmentIndex: Int? = null,
        val retryLimitReached: Int? = null,
        val speakers: List<SpeakerIdentity> = emptyList(),
        /** Summary's `createdAt` (ms), passed to [shouldShowUpdateSummaryAction]. */
        val summaryCreatedAtMs: Long? = null,
        /** Inline editor is open for the user's notes. */
        val showEditUserNotes: Boolean = false,
        /** A save of the edited notes is in flight. */
        val isSavingUserNotes: Boolean = false,
        /** A summary re-run is in flight for the "Update now" action. */
        val isUpdatingSummary: Boolean = false,
        /** Dialog for a partially finished summary. Null when not shown. */
        val partialDialog: PartialDialogState? = null,
    ) : UiState {
        /** User's own notes, or null when none/blank. */
        val userNotes: String?
            get() = recording?.userNotes?.takeIf { it.isNotBlank() }

        // Edit time of the recording's notes, read without the blank check that userNotes applies,
        // so it can be non-null while userNotes is null; shouldShowUpdateSummaryAction gets both
        // and must cope with that pairing.
        val userNotesEditedAt: Long?
            get() = recording?.userNotesEditedAt

        /** Show the passive "Update summary" cue — see [shouldShowUpdateSummaryAction]. */
        val showUpdateSummaryAction: Boolean
            get() =
                shouldShowUpdateSummaryAction(
                    userNotes,
                    userNotesEditedAt,
                    hasSummary,
                    summaryCreatedAtMs,
                    isSharedView,
                )

        /** The inline notes editor can be opened only when notes exist and this is not the share view. */
        val canEditUserNotes: Boolean
            get() = userNotes != null && !isSharedView

        /** Upload percent for the step bars; null when the summary steps flag is off. */
        val stepUploadPercent: Int?
            get() =
                uploadPercent.takeIf { noteFlags.summaryProgressStepsEnabled }

        /** Transcribe-step percent of the recording; null when the summary steps flag is off. */
        val stepTranscribePercent: Int?
            get() =
                recording
                    ?.let { stepTranscribePercentFor(it.transcriptionStatus, it.transcriptionProgress.toInt()) }
                    ?.takeIf { noteFlags.summaryProgressStepsEnabled }

        /** Whether the summary progress step bars are enabled. */
        val stepBarsEnabled: Boolean
            get() = noteFlags.summaryProgressStepsEnabled

        /** Floor percent for the Notes step; null when the summary steps flag is off. */
        val stepNotesFloorPercent: Int?
            get() =
                recording
                    ?.let { notesFloorPercentFor(it.transcriptionStatus, it.transcriptionProgress.toInt()) }
                    ?.takeIf { noteFlags.summaryProgressStepsEnabled }

        /** Gate for the v2 note screen, read off the note flags. */
        val noteScreenV2Enabled: Boolean
            get() = noteFlags.noteScreenV2Enabled

        /** Gate for the note-feedback surfaces, read off the note flags. */
        val noteFeedbackEnabled: Boolean
            get() = noteFlags.noteFeedbackEnabled

        /** Playback is allowed outside the share view, or in it once the shared note is known. */
        val allowsPlayback: Boolean get() = !isSharedView || sharedNote != null

        /** Ask AI needs AI chat enabled and, in the share view, a known shared note. */
        val showsAskAi: Boolean get() = enableAiChat && (!isSharedView || sharedNote != null)

        /** Insights are hidden in the share view. */
        val showsInsights: Boolean get() = !isSharedView
    }

    /**
     * Metadata for a note opened from an external share link.
     */
    data class SharedNoteHeader(
        val shareId: String?,
        val title: String?,
        val dateTime: Instant? = null,
        val isTextNote: Boolean = false,
        val accessLevel: NoteAccessLevel? = null,
        val linkUrl: String? = null,
    )

    /** State of linking an orphan call to an account. */
    data class OrphanCallLinkState(
        /** Whether the call is flagged as an orphan call. */
        val isOrphan: Boolean,
        /** Whether the account picker is currently open. */
        val pickerOpen: Boolean = false,
        /** Candidate accounts to pick from. */
        val accounts: List<AccountSuggestion> = emptyList(),
        val isLoadingAccounts: Boolean = false,
        val isLinking: Boolean = false,
        /** Name of the account the call was linked to. */
        val linkedAccountName: String? = null,
        val errorMessage: String? = null,
    )

    /** Events the UI sends to the ViewModel. */
    sealed interface Intent {
        /**
         * Sent by the UI to ask the ViewModel to load the screen.
         */
        data object Screen__Load : Intent
    }

    /** One-off effects the ViewModel asks the UI to perform. */
    sealed interface Effect : UiEffect {
        /**
         * Asks the UI to leave the transcript screen; being an effect, it runs once rather than
         * replaying from state.
         */
        data object NavigateBack : Effect

        /** Open the insight of the given [type] for this call. */
        data class OpenInsight(val type: InsightType) : Effect

        /**
         * Moves the pager to [page]; the page index must exist in the UI's pager, since nothing
         * here checks its range.
         */
        data class SelectTab(val page: Int) : Effect

        /** Show the Translate language picker. */
        data object OpenTranslatePicker : Effect

        /** Open the Ask Anything chat. */
        data object OpenAskAnything : Effect

        /** Show a message given as a string resource. */
        data class ShowMessage(val message: StringResource) : Effect

        /** Copy [text] to the system clipboard at the UI layer. */
        data class CopyText(val text: String) : Effect

        /** Open the share sheet. */
        data object OpenShare : Effect

        /** Show that the share link [url] was copied. */
        data class ShowShareLinkCopied(val url: String) : Effect

        /** Open the label picker for this call. */
        data class OpenSelectLabels(val fromMenu: Boolean = false) : Effect

        /** Open the write-note screen for this call. */
        data object OpenWriteNote : Effect

        /** Open the feedback screen for the given [entry] point. */
        data class NavigateToFeedback(val entry: FeedbackEntryPoint) : Effect
    }
}
