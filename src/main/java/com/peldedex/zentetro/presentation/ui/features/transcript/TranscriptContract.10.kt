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
