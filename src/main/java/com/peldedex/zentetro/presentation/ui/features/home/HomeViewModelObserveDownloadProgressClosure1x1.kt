package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.model.ResourceUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class HomeViewModelObserveDownloadProgressClosure1x1 (
    private val viewModel: HomeViewModel
) : FlowCollector<Map<Int, Float>> {

    /**
     * Rebuilds recording progress from the map keyed by recording id; the list is read before
     * switching to Main.
     */
    override suspend fun emit(progressMap: Map<Int, Float>) {
        // Progress only applies while the list is loaded; any other state is left as it is.
        val currentList = (viewModel.currentState.recordingList as? ResourceUiState.Success)?.data ?: return
        // Recordings without a progress entry are reset to 0
        val updatedList: List<RecordingWithLabels> = currentList.map { recording ->
            recording.copy(downloadProgress = progressMap[recording.recording.id] ?: 0f)
        }
        // A state change between the read above and this write is overwritten by the list computed
        // from the earlier snapshot.
        withContext(Dispatchers.Main) {
            viewModel.setState { copy(recordingList = ResourceUiState.Success(updatedList)) }
        }
    }
}
