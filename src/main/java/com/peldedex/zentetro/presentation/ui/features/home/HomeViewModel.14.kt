package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import database.Recording
import kotlinx.serialization.json.JsonBuilder
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.share_link_error_title
import zentetro.composeapp.generated.resources.share_link_sync_required_message
import zentetro.composeapp.generated.resources.transcript_needs_connection
import zentetro.composeapp.generated.resources.transcript_no_recording_message
import zentetro.composeapp.generated.resources.transcript_no_recording_title

// Private helpers that build new home screen states for playback, events, search, sorting, export and errors.
class HomeViewModel : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {

    // ============================================================
    //   PLAYBACK STATE UPDATES
    // ============================================================

    private fun progressUpdate(position: Long, state: HomeContract.State): HomeContract.State =
        state.copy(currentPosition = position)

    // Playback finished: no recording is playing and the position is reset.
    private fun completionUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(playingRecordingId = null, isPlaying = false, currentPosition = 0L)

    /**
     * Produces the same state as completion: a manual stop also clears the playing id and rewinds
     * the position to 0.
     */
    private fun playbackStoppedUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(playingRecordingId = null, isPlaying = false, currentPosition = 0L)

    /**
     * Duration is taken from the recording itself, widened to Long to match the state, while
     * currentPosition is kept so progress updates carry on from it.
     */
    private fun playbackStartedUpdate(recording: Recording, state: HomeContract.State): HomeContract.State =
        state.copy(
            playingRecordingId = recording.id,
            isPlaying = true,
            duration = recording.duration.toLong()
        )

    // ============================================================
    //   EVENT STATE UPDATES
    // ============================================================

    private fun searchActiveUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(isSearchActive = true)

    private fun showSortOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showSortOptions = true)

    private fun hideSortOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showSortOptions = false)

    /**
     * Unchecked cast: passing any event other than FilterByLabel throws ClassCastException.
     */
    private fun labelFilterUpdate(event: HomeContract.Event, state: HomeContract.State): HomeContract.State =
        state.copy(selectedLabelId = (event as HomeContract.Event.FilterByLabel).labelId)

    private fun showFilterOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showFilterOptions = true)

    private fun hideFilterOptionsUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showFilterOptions = false)

    // Switching tabs also resets the filtered list and closes the label dropdown.
    private fun selectedTabUpdate(
        event: HomeContract.Event,
        labelName: String?,
        state: HomeContract.State
    ): HomeContract.State {
        // Unchecked cast: any event other than SelectLabelTab throws ClassCastException here, so
        // callers must route only that event type.
        val tabEvent = event as HomeContract.Event.SelectLabelTab
        return state.copy(
            selectedLabelId = tabEvent.labelId,
            filteredRecordingList = null,
            selectedTabIndex = tabEvent.tabIndex,
            showLabelDropdown = false,
            selectedLabelName = labelName
        )
    }

    /**
     * Toggles rather than sets, so two calls in a row return the dropdown to its starting
     * visibility.
     */
    private fun labelDropdownUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showLabelDropdown = !state.showLabelDropdown)

    private fun dismissLabelDropdownUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showLabelDropdown = false)

    private fun dismissImportDialogUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showImportDialog = false)

    /**
     * Discarding and retrying an import both only clear importError; they differ in what the
     * caller does next.
     */
    private fun discardImportUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(importError = null)

    private fun tipFlagsUpdate(event: HomeContract.Event, state: HomeContract.State): HomeContract.State {
        // Unchecked cast: only a SetTipFlags event may reach this helper, or it throws
        // ClassCastException.
        val tipFlags = event as HomeContract.Event.SetTipFlags
        return state.copy(
            askAnythingEnabled = tipFlags.askAnythingEnabled,
            foldersEnabled = tipFlags.foldersEnabled
        )
    }

    /**
     * Closes the import dialog in the same copy that raises the importing flag, so the dialog
     * never shows while an import runs.
     */
    private fun importStartedUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showImportDialog = false, isImporting = true)

    // ============================================================
    //   LIST STATE UPDATES
    // ============================================================

    private fun stopRecordingListUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(recordingList = ResourceUiState.Loading(), filteredRecordingList = null)

    // Only own recordings with a completed transcription get a summary backfill.
    private fun isBackfillCandidate(item: RecordingWithLabels): Boolean =
        !item.isShared && item.transcriptionStatus == TranscriptStatus.COMPLETED.status

    /**
     * Narrows the recording id with toLong() so backfill calls get a Long regardless of how the
     * generated Recording type declares it.
     */
    private fun backfillRecordingId(item: RecordingWithLabels): Long = item.recording.id.toLong()

    private fun recordingListLoadingUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(isLoading = true)

    private fun searchQueryUpdate(query: String, state: HomeContract.State): HomeContract.State =
        state.copy(searchQuery = query)

    /**
     * Nulling the filtered list makes the screen fall back to the full recordingList rather than
     * showing an empty result.
     */
    private fun searchResultsClearedUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(filteredRecordingList = null)

    /**
     * An empty filtered list is kept as-is and differs from null: it means a search matched
     * nothing.
     */
    private fun searchResultsUpdate(
        filtered: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State = state.copy(filteredRecordingList = filtered)

    /**
     * Clearing search resets all three fields together; leaving the query set would leave the
     * filtered list out of step with it.
     */
    private fun searchClearUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(filteredRecordingList = null, isSearchActive = false, searchQuery = "")

    /**
     * Used when no filter or search is active; the sorted list becomes the main loaded list in a
     * Success state.
     */
    private fun sortedListSuccessUpdate(
        sortedList: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State = state.copy(recordingList = ResourceUiState.Success(sortedList))

    /**
     * Sorted results replace only the filtered list, leaving recordingList untouched so clearing
     * the filter restores the full list.
     */
    private fun sortedListUpdate(
        sortedList: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State = state.copy(filteredRecordingList = sortedList)

    // Without a selected label there is no separate filtered list.
    private fun labelFilterResultUpdate(
        labelId: Long?,
        sortedAndFilteredList: List<RecordingWithLabels>,
        state: HomeContract.State
    ): HomeContract.State =
        state.copy(filteredRecordingList = if (labelId == null) null else sortedAndFilteredList)

    // ============================================================
    //   EXPORT AND ERROR STATE UPDATES
    // ============================================================

    private fun exportRecordingErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(
            errorDialogContent = ErrorDialogContent(
                Res.string.transcript_no_recording_title,
                Res.string.transcript_no_recording_message
            )
        )

    /**
     * Export is gated behind the premium dialog instead of exporting directly.
     */
    private fun exportRecordingUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showExportPremiumDialog = true)

    private fun dismissExportPremiumUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showExportPremiumDialog = false)

    /**
     * Clears both error forms at once so neither a dialog nor a message outlives the dismissal.
     */
    private fun clearErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(errorDialogContent = null, errorMessage = null)

    /**
     * Marks the start of a transcript fetch; recordingWithTranscriptUpdate1 must follow on every
     * path to clear it.
     */
    private fun recordingWithTranscriptUpdate0(state: HomeContract.State): HomeContract.State =
        state.copy(isTranscriptLoading = true)

    private fun recordingWithTranscriptUpdate1(state: HomeContract.State): HomeContract.State =
        state.copy(isTranscriptLoading = false)

    /**
     * Shown when a transcript cannot be fetched without a network connection.
     */
    private fun recordingWithTranscriptUpdate2(state: HomeContract.State): HomeContract.State =
        state.copy(
            errorDialogContent = ErrorDialogContent(
                Res.string.error_title,
                Res.string.transcript_needs_connection
            )
        )

    /**
     * Uses the same no-recording dialog text as exportRecordingErrorUpdate.
     */
    private fun exportAudioErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(
            errorDialogContent = ErrorDialogContent(
                Res.string.transcript_no_recording_title,
                Res.string.transcript_no_recording_message
            )
        )

    private fun exportAudioUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(showExportPremiumDialog = true)

    // Transcript payloads may carry extra or loosely formatted fields.
    private fun configureTranscriptJson(builder: JsonBuilder) {
        // Keys not declared in the model are skipped instead of failing decoding.
        builder.ignoreUnknownKeys = true
        // Lenient mode accepts loosely formatted input such as unquoted strings.
        builder.isLenient = true
    }

    private fun retryImportUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(importError = null)

    /**
     * Sharing a link needs the recording to be synced first; this dialog asks for that.
     */
    private fun shareLinkErrorUpdate(state: HomeContract.State): HomeContract.State =
        state.copy(
            errorDialogContent = ErrorDialogContent(
                Res.string.share_link_error_title,
                Res.string.share_link_sync_required_message
            )
        )
}
