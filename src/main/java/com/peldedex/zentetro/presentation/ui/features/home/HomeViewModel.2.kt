package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logUpgradePromptTapped
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.getPartialTranscript
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.platform.record.utils.convertDurationToString
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.component.PartialTranscriptController
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel(
    internal val recordRepository: RecordRepository,
    private val audioExportManager: AudioExportManager,
    private val audioPlayer: AudioPlayer,
    private val organizationBootstrapper: OrganizationBootstrapper,
    internal val analyticsHelper: AnalyticsHelper,
    private val realtimeCoordinator: RecordingRealtimeCoordinator,
    private val partialDialogController: PartialTranscriptController,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {

    /**
     * This companion is static, so the last failed shared file outlives a single screen instance
     * and a later HomeViewModel can still retry the import.
     */
    private companion object {
        // Shared across all HomeViewModel instances.
        var lastFailedSharedFile: PickedFile? = null
    }

    private fun observePendingInvites() {
        // Invites are collected on IO for as long as screenModelScope is alive, and each emission
        // is handed to the closure bound to this ViewModel.
        screenModelScope.launch(Dispatchers.IO) {
            organizationBootstrapper.pendingInvites.collect(
                HomeViewModelObservePendingInvitesClosure1x1(this@HomeViewModel)
            )
        }
    }

    private fun loadRetryLimitMaxCount() {
        screenModelScope.launch(Dispatchers.IO) {
            // The repository count is narrowed to Int for the state; it is read on IO because it
            // goes through the repository.
            val maxCount = recordRepository.getMaxRetryCount().toInt()
            setState {
                copy(
                    retryLimitCount = maxCount
                )
            }
        }
    }

    /**
     * The listener is removed before stopping, so the stop does not call back into this ViewModel
     * after disposal. The "home" key must match the key this screen used when it acquired the
     * realtime coordinator.
     */
    override fun onDispose() {
        super.onDispose()
        audioPlayer.removeListener(this)
        audioPlayer.stop()
        realtimeCoordinator.release("home")
    }

    /**
     * Progress callbacks mark playback as active and clear any earlier error. The playing id is
     * copied through unchanged, so only the position moves.
     */
    override fun onProgress(position: Long) {
        setState {
            copy(
                isPlaying = true,
                errorMessage = null,
                currentlyPlayingRecordingId = currentlyPlayingRecordingId,
                currentPosition = position
            )
        }
    }

    /**
     * Natural completion resets to the same idle state as a manual stop, so the row's play button
     * and progress bar both clear.
     */
    override fun onCompletion() {
        setState {
            copy(
                isPlaying = false,
                currentlyPlayingRecordingId = null,
                currentPosition = 0,
                totalDuration = 0
            )
        }
    }

    /**
     * Player errors are only logged here; the state is left as it was, so isPlaying may stay true
     * until the next toggle or completion.
     */
    override fun onError(error: Exception) {
        Napier.e("Audio player error", throwable = error)
    }

    private fun handleTogglePlayPause(recording: Recording) {
        // When no local audio file exists, tapping play sends a DownloadRecording event instead of
        // playing, so the same tap starts the download.
        if (audioExportManager.doesRecordingFileExist(recording.fileName)) {
            // Pressing play on the row that is already playing stops it; pressing any other row
            // switches playback to that row. Both checks are needed because the id is cleared on
            // stop.
            if (currentState.isPlaying && currentState.currentlyPlayingRecordingId == recording.id) {
                audioPlayer.stop()
                setState {
                    copy(
                        isPlaying = false,
                        currentlyPlayingRecordingId = null,
                        currentPosition = 0,
                        totalDuration = 0
                    )
                }
            } else {
                // Only one clip can play at a time, so any current playback is stopped before the
                // new file starts.
                if (currentState.isPlaying) {
                    audioPlayer.stop()
                }
                audioPlayer.play(recording.fileName)
                setState {
                    copy(
                        isPlaying = true,
                        currentlyPlayingRecordingId = recording.id,
                        errorMessage = null
                    )
                }
            }
        } else {
            // on click when not file exists
            setEvent(HomeContract.Event.DownloadRecording(recording = recording))
        }
    }

    override fun createInitialState(): HomeContract.State {
        return HomeContract.State(
            recordings = ResourceUiState.Loading(),
        )
    }

    override fun handleEvent(event: HomeContract.Event) {
        when (event) {
            is HomeContract.Event.ImportNewRecording -> importNewRecording()
            is HomeContract.Event.DeleteRecording -> deleteRecording(recording = event.recording)
            is HomeContract.Event.RenameRecordingDisplayName -> renameRecordingDisplayName(event.recording, event.displayName)
            is HomeContract.Event.DeleteMultipleRecordings -> deleteMultipleRecordings(recordingSet = event.recordingSet)
            is HomeContract.Event.SearchRecordings -> searchRecordings(query = event.query)
            HomeContract.Event.ClearSearch -> clearSearch()
            HomeContract.Event.ActivateSearch -> {
                setState {
                    copy(
                        isSearchActive = true,
                    )
                }
            }

            is HomeContract.Event.SortRecordings -> handleSortRecordings(sortOption = event.sortOption)
            HomeContract.Event.ShowSortBottomSheet -> {
                setState { copy(showSortSheet = true) }
            }
            HomeContract.Event.DismissSortBottomSheet -> {
                setState { copy(showSortSheet = false) }
            }
            HomeContract.Event.GetRecordingsList -> getRecordingList()
            is HomeContract.Event.ExportRecording -> handleExportRecording(recording = event.recording)
            is HomeContract.Event.FilterByLabel -> {
                // Paging is reset before filtering, so rows from the previous label are not
                // appended to the results of the new one.
                setState {
                    copy(
                        selectedLabelId = event.labelId,
                        currentPage = 0,
                        allRecordings = emptyList(),
                        hasNextPage = false
                    )
                }
                handleLabelFiltering(event.labelId?.toLong())
            }
            is HomeContract.Event.ShowLabelBottomSheet -> {
                setState { copy(showLabelBottomSheet = true) }
            }
            is HomeContract.Event.DismissLabelBottomSheet -> {
                setState { copy(showLabelBottomSheet = false) }
            }
            is HomeContract.Event.RetryTranscription -> handleRetryTranscription(recording = event.recording)
            is HomeContract.Event.TogglePlayPause -> handleTogglePlayPause(event.recording)
            is HomeContract.Event.DownloadRecording -> handleDownloadRecording(recording = event.recording)
            HomeContract.Event.StartRealtimeMonitoring -> startRealtimeMonitoring()

            HomeContract.Event.StopRealtimeMonitoring -> stopRealtimeMonitoring()

            HomeContract.Event.OnRefresh -> {
                // Processing rows are reloaded alongside the list refresh, so a pull-to-refresh
                // also updates items still being transcribed.
                loadOpenProcessingRows()
                handleRefresh()
            }

            is HomeContract.Event.OnShareClick -> handleShareClick(event.recording)
            is HomeContract.Event.OnExportToPdf -> handleExportToPdf(event.recording)
            is HomeContract.Event.OnExportAudio -> handleExportAudio(event.recording)
            is HomeContract.Event.NavigateToShare -> navigateToShare(event.recording)

            is HomeContract.Event.OnCreateShareLink -> handleCreateShareLink(event.recording)
            is HomeContract.Event.OnToggleShareLink -> handleToggleShareLink(event.recording)
            is HomeContract.Event.OnCopyShareLink -> handleCopyShareLink(event.recording)
            is HomeContract.Event.DismissShareLinkSheet -> handleDismissShareLinkSheet(event.recordingId)

            is HomeContract.Event.SelectLabelTab -> {
                // An unknown label id or a null id both resolve to an empty name. The Int event id
                // is compared with the Long label id through toInt().
                val labelName = event.labelId?.let { id ->
                    currentState.labels.firstOrNull { it.id.toInt() == id }?.name ?: ""
                } ?: ""
                setState {
                    copy(
                        selectedLabelName = labelName,
                        selectedLabelId = event.labelId,
                        currentPage = 0,
                        allRecordings = emptyList(),
                        hasNextPage = false
                    )
                }
                handleLabelFiltering(event.labelId?.toLong())
            }

            is HomeContract.Event.DeleteRecordingAudioOnly -> deleteRecordingAudioOnly(event.recording)
            HomeContract.Event.ToggleLabelDropdown -> {
                // The dropdown flips between expanded and collapsed here, while
                // DismissLabelDropdown always forces it closed.
                setState { copy(isLabelDropdownExpanded = !isLabelDropdownExpanded) }
            }

            HomeContract.Event.DismissLabelDropdown -> {
                setState { copy(isLabelDropdownExpanded = false) }
            }

            HomeContract.Event.DismissSharedFileSubscriptionDialog -> {
                setState { copy(sharedFileSubscriptionDialogLimit = null) }
            }

            is HomeContract.Event.SetTipFlags -> {
                setState {
                    copy(
                        showOfflineBadgeTip = event.showOfflineBadgeTip,
                        showAskAiTip = event.showAskAiTip,
                    )
                }
            }

            HomeContract.Event.RetryCallImport -> retryCallImport()
            HomeContract.Event.DismissCallImportFailure -> {
                // Clearing the shared file together with the notice keeps a later retry from
                // re-importing a file the user already dismissed.
                lastFailedSharedFile = null
                setState { copy(callImportFailureNotice = null) }
            }
            is HomeContract.Event.OnPartialTranscriptClicked -> openPartialDialog(event.recordingId)
            HomeContract.Event.OnPartialDialogDismissed -> partialDialogController.dismiss()
            HomeContract.Event.OnPartialUpgradeClicked -> partialDialogController.upgradeTapped()
            HomeContract.Event.OnFullTranscriptionConfirmed -> partialDialogController.confirm()
            HomeContract.Event.SubscribeFromSharedFileDialog -> {
                // The upgrade tap is logged only while a limit is shown; the dialog is closed
                // either way.
                currentState.sharedFileSubscriptionDialogLimit?.let { limit ->
                    analyticsHelper.logUpgradePromptTapped(limit, source = "share")
                }
                setState { copy(sharedFileSubscriptionDialogLimit = null) }
            }
        }
    }

    private fun openPartialDialog(recordingId: Int) {
        screenModelScope.launch {
            // The dialog opens only for a recording that loads and has a partial transcript. A
            // failed load or a missing transcript ends silently with nothing shown.
            val recording = recordRepository.getRecording(recordingId).getOrNull() ?: return@launch
            val partial = recording.getPartialTranscript() ?: return@launch
            partialDialogController.open(
                recordingId = recording.id,
                durationText = recording.duration.convertDurationToString(),
                transcript = partial,
            )
        }
    }
}
