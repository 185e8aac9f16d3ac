/*
 * Declares every message the home screen's recordings list can exchange: Event types go from the
 * UI to whatever processes them, State is one immutable snapshot of the screen, and Effect types
 * describe one-off actions. Most events carry the whole Recording they act on, while a few carry
 * only an Int id or nothing at all. Every State field has a default, so State() is a complete
 * starting screen: recordingList is Idle, there are no labels, TIME_DESC sorting is selected and
 * no dialog is shown. A changed screen is therefore a new State built from the old one rather than
 * a mutated one.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.ErrorDialogContentString
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.component.PartialDialogState
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import database.CustomPrompt
import database.Label
import database.Recording

/**
 * MVI Contract for the Home Screen
 * Defines State, Event, and Effect types for unidirectional data flow
 */
interface HomeContract {

    /**
     * User intents/actions that can be triggered from UI
     */
    sealed interface Event : UiEvent {
        // Initial data loading
        data object GetRecordingsList : Event
        /**
         * No payload, so the item to import is not passed through this event.
         */
        data object ImportNewRecording : Event

        // Recording management
        data class DeleteRecording(val recording: Recording) : Event
        /**
         * Carries the target recording and the new name together; nothing in this type rejects an
         * empty or blank displayName.
         */
        data class RenameRecordingDisplayName(
            val recording: Recording,
            val displayName: String
        ) : Event
        /**
         * A Set collapses duplicate recordings before the event is sent, so each one appears at
         * most once per request.
         */
        data class DeleteMultipleRecordings(val recordingSet: Set<Recording>) : Event

        // Search functionality
        data class SearchRecordings(val query: String) : Event
        /**
         * Clears the query with no payload; the text itself only ever arrives through
         * SearchRecordings.
         */
        data object ClearSearch : Event
        /**
         * Carries no query either, which keeps entering search separate from typing into it.
         */
        data object ActivateSearch : Event

        // Sorting and filtering
        data class SortRecordings(val sortOption: SortOption) : Event
        /**
         * The nullable labelId uses the same Int? type as State.selectedLabelId, whose default is
         * null, so null is a valid value to send, distinct from any real id.
         */
        data class FilterByLabel(val labelId: Int?) : Event
        /**
         * Show and Dismiss come as a pair because State.showSortBottomSheet is a plain flag that
         * starts false.
         */
        data object ShowSortBottomSheet : Event
        data object DismissSortBottomSheet : Event

        /**
         * Same show and dismiss pairing as the sort sheet, matched to State.showLabelBottomSheet.
         */
        data object ShowLabelBottomSheet : Event
        data object DismissLabelBottomSheet : Event

        // Recording operations
        data class ExportRecording(val recording: Recording) : Event
        data class RetryTranscription(val recording: Recording) : Event
        /**
         * One event serves both directions, so the UI does not decide whether to play or pause;
         * State.currentlyPlayingRecordingId and isPlaying hold the current status.
         */
        data class TogglePlayPause(val recording: Recording) : Event
        /**
         * No payload, unlike the per-recording operations around it; State.isRefreshing is its
         * matching flag.
         */
        data object OnRefresh : Event
        data class DownloadRecording(val recording: Recording) : Event
        /**
         * Paired with StopRealtimeMonitoring; neither event carries data.
         */
        data object StartRealtimeMonitoring : Event
        data object StopRealtimeMonitoring : Event

        // Share operations
        data class OnShareClick(val recording: Recording) : Event
        data class OnExportToPdf(val recording: Recording) : Event
        data class OnExportAudio(val recording: Recording) : Event
        data class NavigateToShare(val recording: Recording) : Event
        data class OnCreateShareLink(val recording: Recording) : Event
        data class OnToggleShareLink(val recording: Recording) : Event
        data class OnCopyShareLink(val recording: Recording) : Event
        /**
         * Unlike the other share events this takes only an id, which is the same Int key type used
         * by State.shareLinkStates.
         */
        data class DismissShareLinkSheet(val recordingId: Int) : Event

        // Tab navigation
        data class SelectLabelTab(val tabIndex: Int, val labelId: Int?) : Event

        // Deletion operations
        data class DeleteRecordingAudioOnly(val recording: Recording) : Event

        // Dialog management
        data object ToggleLabelDropdown : Event
        /**
         * ToggleLabelDropdown flips the dropdown, while this event has a single direction, always
         * closing it.
         */
        data object DismissLabelDropdown : Event
        data object DismissSharedFileSubscriptionDialog : Event
        data object SubscribeFromSharedFileDialog : Event

        // Call import failure
        data object DismissCallImportFailure : Event
        /**
         * Both call-import events carry no data and act on the one nullable
         * State.callImportFailure.
         */
        data object RetryCallImport : Event

        // Tip flags
        data class SetTipFlags(val askAnythingEnabled: Boolean, val foldersEnabled: Boolean) : Event

        // Partial-transcription upgrade flow.
        data class OnPartialTranscriptClicked(val recordingId: Int) : Event
        /**
         * These three carry no id; only OnPartialTranscriptClicked names a recording, and
         * State.partialDialog is null until something sets it.
         */
        data object OnPartialDialogDismissed : Event
        data object OnPartialUpgradeClicked : Event
        data object OnFullTranscriptionConfirmed : Event
    }

    /**
     * Complete UI state for the Home Screen
     */
    data class State(
        // Main data
        val recordingList: ResourceUiState<List<RecordingWithLabels>> = ResourceUiState.Idle,

        // Loading states
        val isRefreshing: Boolean = false,
        val isSyncingRecordings: Boolean = false,
        val recordingsLoadFailed: Boolean = false,
        val isDeletingRecordings: Boolean = false,
        val isRetryingUploads: Boolean = false,
        val isProcessingSharedFile: Boolean = false,
        val isPreparingShare: Boolean = false,

        // User info
        val userFirstName: String = "-",
        val userIsSubscribed: Boolean = false,

        // Sorting and filtering
        val sortOption: SortOption = SortOption.TIME_DESC,
        val showSortBottomSheet: Boolean = false,
        val showLabelBottomSheet: Boolean = false,
        val labels: List<Label> = emptyList(),
        val selectedLabelId: Int? = null,
        val filteredRecordings: List<RecordingWithLabels>? = null,

        // Dialogs and modals
        val showExportPremiumDialog: Boolean = false,
        val isSearchActive: Boolean = false,
        val searchQuery: String = "",
        val error: ErrorDialogContent? = null,
        val errorString: ErrorDialogContentString? = null,
        val retryLimitMaxCount: Int = 3,
        val openProcessingRows: Boolean = false,

        // Playback state
        val currentlyPlayingRecordingId: Int? = null,
        val isPlaying: Boolean = false,
        val currentPosition: Long = 0L,
        val duration: Long = 0L,

        // Tab navigation
        val selectedTabIndex: Int = 0,

        // Shared file subscription dialog
        val showSharedFileSubscriptionDialog: Boolean = false,
        val sharedFileSubscriptionDialogTitle: String = "",
        val sharedFileSubscriptionDialogMessage: String = "",
        val sharedFileSubscriptionDialogLimit: String? = null,

        val showPaywall: Boolean = false,

        val callImportFailure: CallImportFailure? = null,

        // Share link states per recording
        val shareLinkStates: Map<Int, ShareLinkState> = emptyMap(),

        // Learning Streak
        val currentStreak: Int = 0,

        // Custom AI Prompts
        val customPrompts: List<CustomPrompt> = emptyList(),

        // Label dropdown state
        val showLabelDropdown: Boolean = false,
        val selectedLabelName: String = "",

        // Invites
        val pendingInvites: List<OrganizationInvite> = emptyList(),
        val ownRealNoteCount: Int? = null,

        // Tip visibility
        val tipAskAnythingEnabled: Boolean = false,
        val tipFoldersEnabled: Boolean = true,

        // Partial-transcription upgrade flow.
        val partialDialog: PartialDialogState? = null
    ) : UiState

    /**
     * Effects sit outside State, so an action such as navigation or a message is not kept as part
     * of the screen snapshot.
     */
    sealed interface Effect : UiEffect {
        data class NavigateToTranscriptScreen(val recording: Recording) : Effect
        data class NavigateToShareScreen(val shareContent: ShareContent) : Effect
        /**
         * A plain string, unlike State.error and errorString, which hold structured dialog
         * content.
         */
        data class ShowError(val message: String) : Effect
        data class ShowMessage(val message: String) : Effect
    }
}
