/*
 * Holds the whole screen state of the transcript feature as one immutable data class, State,
 * nested in the TranscriptContract interface and marked with the UiState type from the mvi
 * package. The fields cover the transcript resource and its parsed data, the recording and
 * playback, labels, custom prompts, insights and translations, speaker names, sharing, ratings and
 * feedback, and processing and upload progress. Alongside these sit many boolean flags and
 * nullable values for dialogs, sheets and menus. Because State is a data class, a change is made
 * by calling copy with the fields to replace, and the rest carry over.
 */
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
 * The interface's only member is the nested State class. None of State's constructor parameters
 * has a default, so building a first State means passing every field, and adding a field means
 * updating each place that calls the constructor directly. Data class equality compares all
 * fields: List, Set and Map values such as labels, readyInsightTypes and feedback compare by
 * content, so two States with equal content are equal even when their collections are different
 * instances. The values stored in feedback are NoteRating?, so a target can be present as a key
 * while its value is null, and that is a different entry from a target that is missing from the
 * map.
 */
interface TranscriptContract {

    // ─── State ──────────────────────────────────────────────────────────────

    data class State(
        val transcript: ResourceUiState<String>,
        val transcriptData: TranscriptData?,
        val recording: Recording?,
        val currentRecordingId: Int?,
        val showNoRecordingDialog: Boolean,
        val enableAiChat: Boolean,
        val isEditingName: Boolean,
        val aiChatCompleted: Boolean,
        val doesRecordingFileExist: Boolean,
        val isPlayerExpanded: Boolean,
        val isPlaying: Boolean,
        val currentPosition: Long,
        val duration: Long,
        val showAudioErrorDialog: Boolean,
        val isPlayerVisible: Boolean,
        val playerDock: PlayerDock,
        val labels: List<Label>,
        val showEditTranscriptPremiumDialog: Boolean,
        val userIsSubscribed: Boolean,
        val customPrompts: List<CustomPrompt>,
        val insights: List<InsightType>,
        val targetLanguage: String?,
        val translations: List<TranslationInsight>,
        val showSpeakerEditDialog: Boolean,
        val editingSpeakerName: String?,
        val showMultiSpeakerEditDialog: Boolean,
        val showEnjoymentDialog: Boolean,
        val showRatingDialog: Boolean,
        val actionShowInAppReview: Boolean,
        val shareUrl: String?,
        val isShareEnabled: Boolean,
        val isShareLinkLoading: Boolean,
        val showShareLinkSheet: Boolean,
        val audioFilePath: String?,
        val error: ErrorDialogContent?,
        val desktopReviewUrl: String?,
        val featureAccessResult: FeatureAccessResult?,
        val isSharedView: Boolean,
        val sharedByDisplayName: String?,
        val sharedNote: SharedNoteHeader?,
        val orphanCall: OrphanCallLinkState?,
        val noteFlags: NoteFeatureFlags,
        val hasSummary: Boolean,
        val insightsLoaded: Boolean,
        val summaryContent: String?,
        val isSummaryLoading: Boolean,
        val readyInsightTypes: Set<InsightType>,
        val summaryWaitExpired: Boolean,
        val processing: NoteProcessingState,
        val uploadPercent: Int?,
        val speakerNames: Map<String, SpeakerName>,
        val profileName: String?,
        val showSpeakerNamesTip: Boolean,
        val showSpeakerRenameUpgrade: String?,
        val renameSpeakerSheet: RenameSheetState?,
        val attendeeNames: List<String>,
        val selectedTab: Int,
        val favouriteInsightTypes: List<InsightType>,
        val feedback: Map<NoteFeedbackTarget, NoteRating?>,
        val isRatingSaving: Boolean,
        val reasonsSheet: ReasonsSheetState?,
        val showMoreMenu: Boolean,
        val rateMenuTarget: NoteFeedbackTarget?,
        val showInsightsSheet: Boolean,
        val showDeleteConfirm: Boolean,
        val showRenameDialog: Boolean,
        val showTextSizeSheet: Boolean,
        val showShareToTeamSheet: Boolean,
        val editingSegmentIndex: Int?,
        val retryLimitReached: Int?,
        val speakers: List<SpeakerIdentity>,
        val summaryCreatedAtMs: Long?,
        val showEditUserNotes: Boolean,
        val isSavingUserNotes: Boolean,
        val isUpdatingSummary: Boolean,
        val partialDialog: PartialDialogState?,
    ) : UiState
}
