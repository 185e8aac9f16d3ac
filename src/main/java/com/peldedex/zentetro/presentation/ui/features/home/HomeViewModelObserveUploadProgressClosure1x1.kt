package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.model.ResourceUiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Maps upload progress fractions onto the recording list; recordings without
 * an entry in the map get a progress of zero.
 */
internal class HomeViewModelObserveUploadProgressClosure1x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<Map<Int, Float>> {
    override suspend fun emit(progressMap: Map<Int, Float>) {
        // A list that is not yet loaded or has failed is left as it is, so progress arriving
        // early updates nothing.
        val currentList =
            (
                viewModel.currentState.recordingList as? ResourceUiState.Success<*>
            )?.data as List<RecordingWithLabels>? ?: return
        val updatedList =
            currentList.map { recording ->
                recording.copy(uploadProgress = progressMap[recording.recording.id] ?: 0f)
            }
        // State is written on the main dispatcher, while the list snapshot above is read before
        // switching.
        withContext(Dispatchers.Main) {
            viewModel.setState { copy(recordingList = ResourceUiState.Success(updatedList)) }
        }
    }
}
