package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.Effect
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.Event
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.State
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    private val recordRepository: RecordRepository,
    private val audioExportManager: AudioExportManager,
    private val realtimeCoordinator: RecordingRealtimeCoordinator,
) : BaseViewModel<Event, State, Effect>(), AudioPlayerListener {

    private fun handleLabelFiltering(labelId: Long?) {
        val state = currentState
        // Filtering and sorting only run on a list that has loaded; while loading or after an
        // error the selected label is left unchanged, since the early return skips setState.
        val currentList = (state.recordingList as? ResourceUiState.Success)?.data ?: return

        // 먼저 라벨 필터링 적용
        val filteredList = if (labelId == null) {
            // A null label means no filter, so the full list is kept.
            currentList // 모든 녹음 표시
        } else {
            currentList.filter { recordingWithLabels ->
                recordingWithLabels.labels.any { label -> label.id == labelId }
            }
        }

        // 그 다음 현재 정렬 옵션에 따라 정렬 적용
        val sortedAndFilteredList = when (state.sortOption) {
            SortOption.TIME_DESC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure())
            SortOption.TIME_ASC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByClosure())
            SortOption.DURATION_DESC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure2())
            SortOption.DURATION_ASC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByClosure2())
            SortOption.NAME_DESC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure3())
            SortOption.NAME_ASC -> filteredList.sortedWith(HomeViewModelHandleLabelFilteringInlinedSortedByClosure3())
        }

        setState {
            copy(
                selectedLabelId = labelId,
                recordingList = ResourceUiState.Success(sortedAndFilteredList)
            )
        }
    }

    private fun handleRefresh() {
        screenModelScope.launch(Dispatchers.IO) {
            // 새로고침 시작
            withContext(Dispatchers.Main, HomeViewModelHandleRefreshClosure1x1(this@HomeViewModel))

            try {
                recordRepository.syncAndUpdateRecordings()

                // This is reached only when the recording sync has not thrown; a sync error skips
                // the attendee sync.
                launchAttendeeSync()

            } catch (e: Exception) {
                Napier.e("Error refreshing recordings: ${e.message}")
                withContext(Dispatchers.Main, HomeViewModelHandleRefreshClosure1x2(this@HomeViewModel, e))
            } finally {
                // 새로고침 완료
                withContext(Dispatchers.Main, HomeViewModelHandleRefreshClosure1x3(this@HomeViewModel))
            }
        }
    }

    private fun observeRecordingPullFailed() {
        screenModelScope.launch {
            recordRepository.recordingPullFailed.collect(HomeViewModelObserveRecordingPullFailedClosure1x1(this@HomeViewModel))
        }
    }

    private fun observeUploadProgress() {
        // Progress is collected on IO; the collector has to switch threads itself before touching
        // UI state.
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.uploadProgress.collect(HomeViewModelObserveUploadProgressClosure1x1(this@HomeViewModel))
        }
    }

    private fun observeDownloadProgress() {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.downloadProgress.collect(HomeViewModelObserveDownloadProgressClosure1x1(this@HomeViewModel))
        }
    }

    fun doesRecordingFileExist(recordingFileName: String): Boolean {
        return audioExportManager.doesRecordingFileExist(recordingFileName)
    }

    private fun handleDownloadRecording(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            val result = recordRepository.downloadRecording(recording)
            result.onSuccess {
                Napier.d("Recording downloaded successfully")
            }.onFailure {
                Napier.e("Failed to download recording", it)
                // On failure the UI callback is switched to Main; on success only a log line is
                // written.
                withContext(Dispatchers.Main, HomeViewModelHandleDownloadRecordingClosure1x2x1(this@HomeViewModel))
            }
        }
    }

    private fun startRealtimeMonitoring() {
        Napier.d("HomeViewModel: Starting realtime monitoring")
        // "home" is the key this screen acquires under; release must pass the same key so the
        // coordinator can balance the two calls.
        realtimeCoordinator.acquire("home")
    }

    private fun stopRealtimeMonitoring() {
        Napier.d("HomeViewModel: Stopping realtime monitoring")
        realtimeCoordinator.release("home")
    }
}
