/*
 * Defines the immutable screen state for a transcript note, along with the tab and player-dock
 * types it uses. Every field except transcript has a default, so a fresh State starts with
 * processing set to ShowSummary, no recording and no subscription. The computed members work out
 * display and permission decisions from the stored fields instead of storing them. Subscription is
 * read out of featureAccessResult and feeds the regenerate, edit, share and paywall checks.
 * Processing drives the summary, upload and tab logic.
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

interface TranscriptContract {
    /**
     * Two placements for the audio player; State starts in Mini.
     */
    enum class PlayerDock { Mini, Full }

    /**
     * Id is the tab's position in the list built by tabs(), counting up from 0.
     */
    data class Tab(
        val id: Int,
        val label: String,
    )

    /**
     * Only transcript lacks a default and must be supplied by the caller.
     */
    data class State(
        val transcript: ResourceUiState<String>,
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
        val currentPosition: Long = 0L,
        val duration: Long = 0L,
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
        val isSummaryLoading: Boolean = true,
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
        val summaryCreatedAtMs: Long? = null,
        val showEditUserNotes: Boolean = false,
        val isSavingUserNotes: Boolean = false,
        val isUpdatingSummary: Boolean = false,
        val partialDialog: PartialDialogState? = null,
    ) : UiState {

        // False whenever subscription is null, which happens when featureAccessResult is missing
        // or not Allowed.
        val canRegenerate: Boolean get() = subscription?.canAccessAiQuestions == true
        // Both conditions must hold, so an Uploading or QueuedForUpload note can't be edited even
        // with AI access.
        val canEditTranscript: Boolean get() = !isUploading && canRegenerate
        val canShareNote: Boolean get() = subscription?.canShareNote == true

        /** True when the subscription is on the strip tier. */
        val isInsightTypePaywalled: Boolean get() = subscription?.isStripTier?.not() == false

        // Returns the same value as isInsightTypePaywalled.
        fun isProTier(): Boolean = isInsightTypePaywalled

        // Constant false, whatever the other fields hold.
        val limitedSpeakerNames: Boolean get() = false

        // Builds a new list of the same four types on every read; it is also the fallback for
        // effectiveInsightTypes.
        val readinessInsights: List<InsightType>
            get() = listOf(InsightType.Summary, InsightType.QuestionAnswer, InsightType.Tasks, InsightType.Action)

        // Needs all three: no attendees yet, a non-blank profile name, and loaded transcript data.
        fun showParticipantsPrompt(): Boolean =
            attendeeNames.isEmpty() && !profileName.isNullOrBlank() && transcriptData != null

        /** Tabs ordered Transcript, Summary, Chat, Insights, Files. Empty for orphan rows. */
        fun tabs(): List<Tab> {
            // A row with an orphan call but no recording gets no tabs at all.
            if (recording == null && orphanCall != null) return emptyList()
            val tabs = mutableListOf<Tab>()
            var index = 0
            if (recording != null) tabs += Tab(index++, TAB_TRANSCRIPT)
            tabs += Tab(index++, TAB_SUMMARY)
            // Chat appears only when processing is ShowSummary and the ask flag is on.
            if (isSummaryReady && noteFlags.ask) tabs += Tab(index++, TAB_CHAT)
            // Insights takes the current index without incrementing it, and Files uses index + 1.
            // With a recording, a ready summary and ask on, the ids are Transcript 0, Summary 1,
            // Chat 2, Insights 3, Files 4. Without chat they are 0, 1, 2, 3.
            tabs += Tab(index, TAB_INSIGHTS)
            // After the early return above, this holds only when recording is non-null.
            if (recording != null || orphanCall != null) tabs += Tab(index + 1, TAB_FILES)
            return tabs
        }

        // Since processing defaults to ShowSummary, a new State counts as ready.
        private val isSummaryReady: Boolean get() = processing is NoteProcessingState.ShowSummary

        val isActionPlanEnabled: Boolean get() = noteFlags.actionPlan

        // Favourites are used only when the action plan flag is on and the list is non-empty;
        // otherwise the four readiness types are returned.
        val effectiveInsightTypes: List<InsightType>
            get() = when {
                !isActionPlanEnabled -> readinessInsights
                favouriteInsightTypes.isEmpty() -> readinessInsights
                else -> favouriteInsightTypes
            }

        // A blank recording duration falls through to the shared note's. For example, "" and
        // "3:20" give "3:20"; if both are blank or null, the result is null.
        val displayRecordingDuration: String?
            get() = recording?.duration?.takeIf { it.isNotBlank() }
                ?: sharedNote?.duration?.takeIf { it.isNotBlank() }

        // Any result other than Allowed, or a null result, gives null.
        val subscription: SubscriptionSnapshot?
            get() = (featureAccessResult as? FeatureAccessResult.Allowed)?.subscription

        val summaryProcessing: NoteProcessingState.Processing?
            get() = processing as? NoteProcessingState.Processing

        // True only while processing is the Processing state.
        val isSummaryGenerating: Boolean get() = summaryProcessing != null
        val summaryStepLabel: String? get() = summaryProcessing?.stepLabelOrDefault()
        val summaryFailed: NoteProcessingState.Failed? get() = processing as? NoteProcessingState.Failed
        // False when transcriptData is null, segments is null, or segments is empty.
        val hasTranscript: Boolean get() = transcriptData?.segments?.isNotEmpty() == true

        // Covers both the active upload and the queued state before it.
        val isUploading: Boolean
            get() = processing is NoteProcessingState.Uploading ||
                processing is NoteProcessingState.QueuedForUpload

        // All conditions are required; hasTranscript already implies transcriptData is non-null.
        val canAskAfterExpiry: Boolean
            get() = summaryWaitExpired && hasTranscript && transcriptData != null && !isUploading

        // The hasSummary flag keeps the actions visible even when processing is in another state.
        val showSummaryActions: Boolean get() = isSummaryReady || hasSummary

        // The Failed check only matters when hasSummary is true, because ShowSummary is never
        // Failed.
        val showAiRow: Boolean get() = showSummaryActions && recording != null && summaryFailed == null

        // Requires the ask flag in addition to the summary-actions condition.
        val showFollowUpQuestions: Boolean get() = noteFlags.ask && showSummaryActions
    }
}
