package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.TranslationInsight
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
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

import kotlin.time.Instant

/**
 * Groups the state and the shared-note types used by the transcript screen.
 */
interface TranscriptContract {

    /**
     * Screen state for the transcript feature. It is immutable; each change produces a new
     * instance, and the defaults describe a note that has not loaded yet: transcript Idle, player
     * visible at the bottom, sharing off, all note feature flags on.
     */
    class State(
        // Core Transcript Data
        val transcript: ResourceUiState<String> = ResourceUiState.Idle,
        val transcriptData: TranscriptData? = null,
        val recording: Recording? = null,
        val currentRecordingId: Int? = null,
        val showNoRecordingDialog: Boolean = false,

        // Edit Transcript Title
        val enableAiChat: Boolean = true,
        val isEditingName: Boolean = false,

        // Chat Action
        val aiChatCompleted: Boolean = false,
        val doesRecordingFileExist: Boolean = true,

        // Audio and Playback
        val isPlayerExpanded: Boolean = false,
        val isPlaying: Boolean = false,
        val currentPosition: Long = 0L,
        val duration: Long = 0L,
        val showAudioErrorDialog: Boolean = false,
        val isPlayerVisible: Boolean = true,
        val playerDock: PlayerDock = PlayerDock.Bottom,

        // Edit transcript
        val labels: List<Label> = emptyList(),
        val showEditTranscriptPremiumDialog: Boolean = false,
        val userIsSubscribed: Boolean = false,

        // AI Chat
        val customPrompts: List<CustomPrompt> = emptyList(),

        // Insight
        val insights: List<InsightType> = emptyList(),
        val targetLanguage: String? = null,
        val translations: List<TranslationInsight> = emptyList(),

        // Speaker edit dialog
        val showSpeakerEditDialog: Boolean = false,
        val editingSpeakerName: String? = null,
        val showMultiSpeakerEditDialog: Boolean = false,

        // In-App Review / Rating
        val showEnjoymentDialog: Boolean = false,
        val showRatingDialog: Boolean = false,
        val actionShowInAppReview: Boolean = false,

        val shareUrl: String? = null,
        val isShareEnabled: Boolean = false,
        val isShareLinkLoading: Boolean = false,
        val showShareLinkSheet: Boolean = false,

        // Local Audio File Path
        val audioFilePath: String? = null,

        //Error
        val error: ErrorDialogContent? = null,
        val desktopReviewUrl: String? = null,

        // Feature Access Result
        val featureAccessResult: FeatureAccessResult? = null,

        // Shared Viewer Mode
        /** True when the user is opening a shared note via link, not the owner. */
        val isSharedView: Boolean = false,
        /**
         * Non-null when the share has an owner-provided display name.
         * null  → native ZenteTro user; show their real account name.
         * non-null → non-user with a display name set in the share sheet;
         *            render "Name, via ZenteTro" until resolved name arrives.
         */
        val sharedByDisplayName: String? = null,
        /** Metadata for a note shared via an external link (non-user). Null for the user's own notes. */
        val sharedNote: SharedNoteHeader? = null,
        /** Non-null while an orphan native-call link is resolving or has expired/errored. */
        val orphanCall: OrphanCallLinkState? = null,

        val noteFlags: NoteFeatureFlags = NoteFeatureFlags.ALL,

        // Summary-present signal. False while the transcript is done but the ai-summary job
        // hasn't finished producing the summary.
        val hasSummary: Boolean = true,
        val insightsLoaded: Boolean = true,
        val summaryContent: String? = null,
        val isSummaryLoading: Boolean = false,
        val readyInsightTypes: Set<InsightType> = emptySet(),
        val summaryWaitExpired: Boolean = false,

        // Processing lifecycle (in-flight notes — no local audio yet): which step we're on
        // and, while transferring, the live byte-progress percent.
        val processing: NoteProcessingState = NoteProcessingState.None,
        val uploadPercent: Int? = null,

        // Friendly speaker names: the speaker id → display name mapping, the current
        // user's own profile name, the tip flag, the rename upgrade prompt, and the
        // Rename-Speaker bottom sheet's target state. [renameSpeakerSheet] is null
        // while the sheet is closed.
        val speakerNames: Map<String, SpeakerName> = emptyMap(),
        val profileName: String? = null,
        val showSpeakerNamesTip: Boolean = false,
        val showSpeakerRenameUpgrade: String? = null,
        val renameSpeakerSheet: RenameSheetState? = null,
        val attendeeNames: List<String> = emptyList(),

        val selectedTab: Int = 0,

        // Per-insight feedback
        val favouriteInsightTypes: List<InsightType> = emptyList(),
        val feedback: Map<NoteFeedbackTarget, NoteRating> = emptyMap(),
        val isRatingSaving: Boolean = false,
        val reasonsSheet: ReasonsSheetState? = null,

        // Recording-mode three-dot menu and its sheets / dialogs.
        val showMoreMenu: Boolean = false,
        val rateMenuTarget: NoteFeedbackTarget? = null,
        val showInsightsSheet: Boolean = false,
        val showDeleteConfirm: Boolean = false,
        val showRenameDialog: Boolean = false,
        val showTextSizeSheet: Boolean = false,

        // Share the note to a team.
        val showShareToTeamSheet: Boolean = false,

        // Index of the transcript segment being edited.
        val editingSegmentIndex: Int? = null,

        // Live-recording retry limit; null while not reached.
        val retryLimitReached: Int? = null,

        // Speakers for the active note.
        val speakers: List<SpeakerIdentity> = emptyList(),

        // When the current summary was generated.
        val summaryCreatedAtMs: Long? = null,

        // True while the user is editing the summary's user notes.
        val showEditUserNotes: Boolean = false,

        // True while the user notes are being saved.
        val isSavingUserNotes: Boolean = false,

        // True while the summary is being updated.
        val isUpdatingSummary: Boolean = false,

        // A non-blocking partial-failure card the note keeps displaying. Null while there
        // is no partial failure.
        val partialDialog: PartialDialogState? = null,
    ) : UiState {

        // Hand-written equality for a plain class: every constructor field is compared, so two
        // states with the same values are equal and a state collector can skip re-emitting an
        // unchanged state. A field added to the constructor but not compared here makes a change
        // to that field alone invisible to equality, so the new state can be treated as a
        // duplicate of the old one.
        override fun equals(other: Any?): Boolean {
            // Same instance short-circuits before any field is compared; this is the common case
            // when a reducer returns the current state unchanged.
            if (this === other) return true
            // The `is` check also rejects null, so comparing with null always returns false.
            if (other !is State) return false

            // Comparison stops at the first differing field. Cheap, frequently changing fields
            // placed earlier would exit sooner, but the result is the same in any order.
            if (transcript != other.transcript) return false
            if (transcriptData != other.transcriptData) return false
            if (recording != other.recording) return false
            if (currentRecordingId != other.currentRecordingId) return false
            if (showNoRecordingDialog != other.showNoRecordingDialog) return false
            if (enableAiChat != other.enableAiChat) return false
            if (isEditingName != other.isEditingName) return false
            if (aiChatCompleted != other.aiChatCompleted) return false
            if (doesRecordingFileExist != other.doesRecordingFileExist) return false
            if (isPlayerExpanded != other.isPlayerExpanded) return false
            if (isPlaying != other.isPlaying) return false
            if (currentPosition != other.currentPosition) return false
            if (duration != other.duration) return false
            if (showAudioErrorDialog != other.showAudioErrorDialog) return false
            if (isPlayerVisible != other.isPlayerVisible) return false
            if (playerDock != other.playerDock) return false
            // Lists and maps compare by contents, so a new list with the same elements in the same
            // order counts as equal, while reordering the elements counts as a change.
            if (labels != other.labels) return false
            if (showEditTranscriptPremiumDialog != other.showEditTranscriptPremiumDialog) return false
            if (userIsSubscribed != other.userIsSubscribed) return false
            if (customPrompts != other.customPrompts) return false
            if (insights != other.insights) return false
            if (targetLanguage != other.targetLanguage) return false
            if (translations != other.translations) return false
            if (showSpeakerEditDialog != other.showSpeakerEditDialog) return false
            if (editingSpeakerName != other.editingSpeakerName) return false
            if (showMultiSpeakerEditDialog != other.showMultiSpeakerEditDialog) return false
            if (showEnjoymentDialog != other.showEnjoymentDialog) return false
            if (showRatingDialog != other.showRatingDialog) return false
            if (actionShowInAppReview != other.actionShowInAppReview) return false
            if (shareUrl != other.shareUrl) return false
            if (isShareEnabled != other.isShareEnabled) return false
            if (isShareLinkLoading != other.isShareLinkLoading) return false
            if (showShareLinkSheet != other.showShareLinkSheet) return false
            if (audioFilePath != other.audioFilePath) return false
            if (error != other.error) return false
            if (desktopReviewUrl != other.desktopReviewUrl) return false
            if (featureAccessResult != other.featureAccessResult) return false
            if (isSharedView != other.isSharedView) return false
            if (sharedByDisplayName != other.sharedByDisplayName) return false
            if (sharedNote != other.sharedNote) return false
            if (orphanCall != other.orphanCall) return false
            if (noteFlags != other.noteFlags) return false
            if (hasSummary != other.hasSummary) return false
            if (insightsLoaded != other.insightsLoaded) return false
            if (summaryContent != other.summaryContent) return false
            if (isSummaryLoading != other.isSummaryLoading) return false
            // Sets compare by membership only, so the order in which insight types became ready
            // does not affect equality.
            if (readyInsightTypes != other.readyInsightTypes) return false
            if (summaryWaitExpired != other.summaryWaitExpired) return false
            if (processing != other.processing) return false
            if (uploadPercent != other.uploadPercent) return false
            // Map equality needs the same keys with equal values; a speaker id mapped to an equal
            // SpeakerName in a fresh map still counts as unchanged.
            if (speakerNames != other.speakerNames) return false
            if (profileName != other.profileName) return false
            if (showSpeakerNamesTip != other.showSpeakerNamesTip) return false
            if (showSpeakerRenameUpgrade != other.showSpeakerRenameUpgrade) return false
            if (renameSpeakerSheet != other.renameSpeakerSheet) return false
            if (attendeeNames != other.attendeeNames) return false
            if (selectedTab != other.selectedTab) return false
            if (favouriteInsightTypes != other.favouriteInsightTypes) return false
            if (feedback != other.feedback) return false
            if (isRatingSaving != other.isRatingSaving) return false
            if (reasonsSheet != other.reasonsSheet) return false
            if (showMoreMenu != other.showMoreMenu) return false
            if (rateMenuTarget != other.rateMenuTarget) return false
            if (showInsightsSheet != other.showInsightsSheet) return false
            if (showDeleteConfirm != other.showDeleteConfirm) return false
            if (showRenameDialog != other.showRenameDialog) return false
            if (showTextSizeSheet != other.showTextSizeSheet) return false
            if (showShareToTeamSheet != other.showShareToTeamSheet) return false
            if (editingSegmentIndex != other.editingSegmentIndex) return false
            if (retryLimitReached != other.retryLimitReached) return false
            if (speakers != other.speakers) return false
            if (summaryCreatedAtMs != other.summaryCreatedAtMs) return false
            if (showEditUserNotes != other.showEditUserNotes) return false
            if (isSavingUserNotes != other.isSavingUserNotes) return false
            if (isUpdatingSummary != other.isUpdatingSummary) return false
            // This is the last constructor field. Any field added after it needs its own
            // comparison here as well.
            if (partialDialog != other.partialDialog) return false

            // Reached only when all fields match. No hashCode override is shown alongside this
            // equals, so hashing a State uses the inherited identity hash, and two equal states
            // can hash differently in a set or map key.
            return true
        }

    }

}
