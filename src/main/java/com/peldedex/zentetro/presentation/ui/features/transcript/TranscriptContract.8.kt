package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.TranslationInsight
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.notesFloorPercentFor
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.stepTranscribePercentFor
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
 * Holds the screen's state type; the interface itself declares no members beyond it.
 */
interface TranscriptContract {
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
        val transcript: ResourceUiState<String> = ResourceUiState.Initializing,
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
        val playerDock: PlayerDock = PlayerDock.Collapsed,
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
        val processing: NoteProcessingState = NoteProcessingState.Idle,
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
}
