package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.TranslationInsight
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.component.PartialDialogState
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerIdentity
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import database.CustomPrompt
import database.Label
import database.Recording

/**
 * Single contract for the transcript screen: the screen sends Event values and renders State, so
 * both sides share one vocabulary.
 */
interface TranscriptContract {

    /** Events sent from the transcript screen. */
    sealed interface Event {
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
        /**
         * The position is a Long, like currentPosition and duration in State, so it can be
         * compared with them directly.
         */
        data class SeekTo(val position: Long) : Event
        data object RewindPlayback : Event
        data object FastForwardPlayback : Event
        data object UpdateProgress : Event
        data object HideAudioErrorDialog : Event
        data object TogglePlayerExpanded : Event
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
        data object DismissSpeakerNamesTip : Event
        data object DismissSpeakerRenameUpgrade : Event
        data object DismissNoteChallenges : Event
        data object DismissRatingDialog : Event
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
        data object DismissSpeakerEditDialog : Event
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
        data object ShowEnjoymentDialog : Event
        data object DismissEnjoymentDialog : Event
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
            val reasons: List<NoteFeatureId>,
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
        data object DismissShareToTeam : Event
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
     * Every default describes a fresh screen before anything loads. The transcript starts as
     * Loading, lists and maps are empty, flags are false and optional parts are null, so a default
     * State renders a loading view with no dialogs open.
     */
    data class State(
        val transcript: ResourceUiState<String> = ResourceUiState.Loading,
        val transcriptData: TranscriptData? = null,
        /** Full `Recording` for this note, including its audio path and metadata. */
        val recording: Recording? = null,
        val currentRecordingId: Int? = null,
        val showNoRecordingDialog: Boolean = false,
        val enableAiChat: Boolean = false,
        val isEditingName: Boolean = false,
        val aiChatCompleted: Boolean = true,
        val doesRecordingFileExist: Boolean = false,
        // Audio playback state
        val isPlayerExpanded: Boolean = false,
        val isPlaying: Boolean = false,
        val currentPosition: Long = 0L,
        val duration: Long = 0L,
        val showAudioErrorDialog: Boolean = false,
        // Player dock
        val isPlayerVisible: Boolean = false,
        val playerDock: PlayerDock = PlayerDock(),
        val labels: List<Label> = emptyList(),
        // Edit transcript premium gating
        val showEditTranscriptPremiumDialog: Boolean = false,
        val userIsSubscribed: Boolean = false,
        val customPrompts: List<CustomPrompt> = emptyList(),
        // Note-wide insights and translations
        val insights: List<InsightType> = emptyList(),
        val targetLanguage: String? = null,
        val translations: List<TranslationInsight> = emptyList(),
        // Speaker rename dialog
        val showSpeakerEditDialog: Boolean = false,
        val editingSpeakerName: String? = null,
        val showMultiSpeakerEditDialog: Boolean = false,
        // Enjoyment / rating dialogs
        val showEnjoymentDialog: Boolean = false,
        val showRatingDialog: Boolean = false,
        val actionShowInAppReview: Boolean = false,
        val shareUrl: String? = null,
        // Share state: isShareEnabled drives the share icon, isShareLinkLoading
        // shows a spinner, showShareLinkSheet toggles the share-link bottom sheet.
        val isShareEnabled: Boolean = false,
        val isShareLinkLoading: Boolean = false,
        val showShareLinkSheet: Boolean = false,
        // Audio file path for sharing
        val audioFilePath: String? = null,
        val error: ErrorDialogContent? = null,
        val desktopReviewUrl: String? = null,
        val featureAccessResult: FeatureAccessResult? = null,
        // Set when this note is viewed as a shared note.
        val isSharedView: Boolean = false,
        val sharedByDisplayName: String? = null,
        /** Header of a note shared with the user; null otherwise. */
        val sharedNote: SharedNoteHeader? = null,
        /** Call-link state of an orphan-call note; null for every normal note. */
        val orphanCall: OrphanCallLinkState? = null,
        // Per-note feature visibility flags.
        val noteFlags: NoteFeatureFlags = NoteFeatureFlags.DEFAULT,
        val hasSummary: Boolean = false,
        // True once the first insights emission has seeded favouriteInsightTypes.
        val insightsLoaded: Boolean = false,
        // Summary body shown in the Summary tab; null when there is no summary.
        val summaryContent: String? = null,
        // True while a summary fetch or regeneration is in progress.
        val isSummaryLoading: Boolean = false,
        // Insight types ready to open.
        val readyInsightTypes: Set<InsightType> = emptySet(),
        // True once summary polling has given up, so the waiting state ends in an error.
        val summaryWaitExpired: Boolean = false,
        // Processing state of the note.
        val processing: NoteProcessingState = NoteProcessingState.INITIAL,
        // Upload progress 0-100 while uploading; null when not uploading.
        val uploadPercent: Int? = null,

        // Speaker names for diarized transcripts
        val speakerNames: Map<String, SpeakerName> = emptyMap(),

        // The user's profile name (null until loaded)
        val profileName: String? = null,
        // One-shot speaker-naming tip.
        val showSpeakerNamesTip: Boolean = false,
        // One-shot speaker-rename upgrade note; null when hidden.
        val showSpeakerRenameUpgrade: String? = null,
        /** Open speaker-rename bottom sheet state; null when closed. */
        val renameSpeakerSheet: RenameSheetState? = null,
        // Attendee names shown in the summary header.
        val attendeeNames: List<String> = emptyList(),

        // Which tab is selected.
        val selectedTab: Int = 0,

        // Insight types pinned to the dock.
        val favouriteInsightTypes: List<InsightType> = emptyList(),

        // ── Feedback / rating ──────────────────────────────────────
        /** Local rating state per feedback target. */
        val feedback: Map<NoteFeedbackTarget, NoteRating> = emptyMap(),
        /** True while a rating is being saved. */
        val isRatingSaving: Boolean = false,
        /** Open reasons-sheet state; null when closed. */
        val reasonsSheet: ReasonsSheetState? = null,
        // ── Chrome menus + dialogs ───────────────────────────────────
        val showMoreMenu: Boolean = false,
        val rateMenuTarget: NoteFeedbackTarget? = null,
        val showInsightsSheet: Boolean = false,
        val showDeleteConfirm: Boolean = false,
        val showRenameDialog: Boolean = false,
        val showTextSizeSheet: Boolean = false,
        val showShareToTeamSheet: Boolean = false,

        // Index of the transcript segment being edited.
        val editingSegmentIndex: Int? = null,

        // AI processing state
        val retryLimitReached: Int? = null,

        // Speakers of the note.
        val speakers: List<SpeakerIdentity> = emptyList(),
        /** Creation time of the summary, in epoch milliseconds. */
        val summaryCreatedAtMs: Long? = null,

        // ── Summary edit state ─────────────────────────────────────
        // Shows the edit-user-notes sheet.
        val showEditUserNotes: Boolean = false,
        // True while user notes are being saved.
        val isSavingUserNotes: Boolean = false,
        // True while the in-place summary editor is active.
        val isUpdatingSummary: Boolean = false,
        // Partial-success dialog after insight generation.
        val partialDialog: PartialDialogState? = null,
    ) : UiState
}
