package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logNotesSearched
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.RetryLimitExceededException
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.transcript_no_recording_title
import zentetro.composeapp.generated.resources.upload_retry_no_recording_message

class HomeViewModel(
    internal val recordRepository: RecordRepository,
    internal val settingsRepository: SettingsRepository,
    private val audioRecordingManager: AudioRecordingManager,
    private val audioExportManager: AudioExportManager,
    private val labelRepository: LabelRepository,
    internal val analyticsHelper: AnalyticsHelper,
    private val searchNotesUseCase: SearchNotesUseCase,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(), AudioPlayerListener {

    private var searchLogJob: Job? = null


    private fun searchRecordings(query: String) {
        setState { copy(searchQuery = query) }
        // A pending search log is cancelled before the early return below, so a query typed while
        // the list is not loaded is never logged.
        searchLogJob?.cancel()

        val currentSuccess = currentState.recordingList as? ResourceUiState.Success
        // Searching needs a loaded list; while loading or on error only the query text is stored
        // and no filtering happens.
        val currentList = currentSuccess?.data ?: return

        if (query.isEmpty()) {
            // Clear the search and show the full list immediately
            setState { copy(filteredRecordings = null) }
        } else {
            // Filter the current list directly
            val filteredRecordings = searchNotesUseCase(currentList, query)
            setState {
                copy(filteredRecordings = filteredRecordings)
            }
            // Log the search only once the query has settled
            searchLogJob = screenModelScope.launch {
                // The 600 ms wait lets each new keystroke cancel the pending job, so only a query
                // that stays unchanged that long gets logged; the count is for the filtered list
                // at that moment.
                delay(600)
                analyticsHelper.logNotesSearched(query.length, filteredRecordings.size)
            }
        }
    }

    /**
     * Cancelling here stops a search from being logged after the user has already cleared it.
     */
    private fun clearSearch() {
        searchLogJob?.cancel()
        setState {
            copy(
                searchQuery = "",
                filteredRecordings = null
            )
        }
    }


    private fun handleSortRecordings(sortOption: SortOption) {
        // The option is saved by its ordinal, so reordering SortOption entries changes what a
        // saved value means.
        settingsRepository.saveSortOption(sortOption.ordinal)
        val currentData = currentState.recordingList as? ResourceUiState.Success<List<RecordingWithLabels>> ?: return
        // When a search is active only the filtered results are sorted, and the full list keeps
        // its previous order.
        val listToSort = currentState.filteredRecordings ?: currentData.data

        // Sort the list
        val sortedList = when (sortOption) {
            SortOption.TIME_DESC -> listToSort.sortedByDescending { it.recording.timestamp }
            SortOption.TIME_ASC -> listToSort.sortedBy { it.recording.timestamp }
            SortOption.DURATION_DESC -> listToSort.sortedByDescending { it.recording.duration }
            SortOption.DURATION_ASC -> listToSort.sortedBy { it.recording.duration }
            SortOption.NAME_DESC -> listToSort.sortedByDescending { it.recording.displayName }
            SortOption.NAME_ASC -> listToSort.sortedBy { it.recording.displayName }
        }
        // The sorted list goes back to the list it came from, so the full list is replaced only
        // when no filter is active.
        if (currentState.filteredRecordings == null) {
            setState {
                copy(recordingList = ResourceUiState.Success(sortedList))
            }
        }
        else {
            setState {
                copy(filteredRecordings = sortedList)
            }
        }
    }


    private fun handleExportRecording(recording: Recording) {
        // A missing audio file shows the error dialog and skips both the subscription check and
        // the export.
        if (!audioExportManager.doesRecordingFileExist(recording.fileName)) {
            setState {
                copy(
                    errorDialogContent = ErrorDialogContent(
                        Res.string.transcript_no_recording_title,
                        Res.string.upload_retry_no_recording_message
                    )
                )
            }
        } else {
            // Only subscribers export; everyone else gets the premium dialog and no file is
            // touched.
            if (currentState.userIsSubscribed) {
                screenModelScope.launch(Dispatchers.IO) {
                    // The path is built from the recording folder plus the stored file name, for
                    // example "<folder>/note1.m4a".
                    val fullPath = "${audioRecordingManager.getFolderPath()}/${recording.fileName}"
                    audioExportManager.exportAudioFile(fullPath).onFailure { error ->
                        Napier.e("Export failed", error)
                        withContext(Dispatchers.Main) { }
                    }
                }
            } else {
                setState {
                    copy(
                        showExportPremiumDialog = true,
                    )
                }
            }
        }
    }

    private fun handleRetryTranscription(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // The state update runs on Main before the upload call, which runs on the IO
                // dispatcher.
                setState {
                    copy(
                        retryingTranscriptionId = null)
                }
            }

            recordRepository.retryRecordingUpload(recording)
                .onSuccess {
                    Napier.d("Retry upload successful for recording: ${recording.fileName}")
                }
                .onFailure { error ->
                    Napier.e("Failed to retry upload: ${error.message}")

                    when (error) {
                        // No error dialog once the retry limit is reached
                        is RetryLimitExceededException -> {
                        }

                        else -> {
                            setState {
                                copy(
                                    errorDialogContent = ErrorDialogContent(
                                        Res.string.transcript_no_recording_title,
                                        Res.string.upload_retry_no_recording_message
                                    )
                                )
                            }
                        }
                    }
                }
            // The list is reloaded on Main after both success and failure, so the shown upload
            // status reflects the retry result.
            withContext(Dispatchers.Main) {
                getRecordingList()
            }
        }
    }


    fun dismissExportPremiumDialog() {
        setState { copy(showExportPremiumDialog = false) }
    }

    fun clearError() {
        setState { copy(errorDialogContent = null) }
    }




    private fun observeLabels() {
        screenModelScope.launch(Dispatchers.IO) {
            // Collection runs for as long as screenModelScope lives, and each emission replaces
            // both the flat label list and the per-category groups.
            labelRepository.getLabelsStream().collect { labels ->
                val labelGroups = labels.groupBy { it.category }
                setState {
                    copy(
                        labelUiState = ResourceUiState.Success(labels),
                        groupedLabels = labelGroups
                    )
                }
            }
        }
    }

}
