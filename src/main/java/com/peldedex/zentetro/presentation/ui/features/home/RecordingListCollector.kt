/*
 * Handles each emitted recording list by sorting it with the sort option currently in view model
 * state, then publishing it as a success on the main dispatcher. After that, it asks the view
 * model to backfill summaries and starts an upload retry on the IO dispatcher in the given scope.
 * Retry errors are logged and never thrown, while cancellation is passed on.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.model.ResourceUiState
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

@Suppress("CyclomaticComplexMethod")
internal class RecordingListCollector(
    private val viewModel: HomeViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<List<RecordingWithLabels>> {

    override suspend fun emit(recordingWithLabels: List<RecordingWithLabels>) {
        // The option is read once for each emission, so a changed sort option only takes effect
        // when the next list arrives.
        val sortOption = viewModel.currentState.sortOption
        val sortedRecordings =
            when (sortOption) {
                SortOption.TIME_DESC -> recordingWithLabels.sortedByDescending { it.recording.dateTime }
                SortOption.TIME_ASC -> recordingWithLabels.sortedBy { it.recording.dateTime }
                SortOption.DURATION_DESC -> recordingWithLabels.sortedByDescending { it.recording.duration }
                SortOption.DURATION_ASC -> recordingWithLabels.sortedBy { it.recording.duration }
                SortOption.NAME_DESC -> recordingWithLabels.sortedByDescending { it.recording.displayName }
                SortOption.NAME_ASC -> recordingWithLabels.sortedBy { it.recording.displayName }
            }
        withContext(Dispatchers.Main) {
            viewModel.setState {
                it.copy(recordingList = ResourceUiState.Success(data = sortedRecordings))
            }
        }
        // Receives the list in its emitted order, not the sorted copy, and runs only after the
        // state update has finished.
        viewModel.maybeBackfillSummaries(recordingWithLabels)
        // Retry failed uploads in the background; failures are only logged.
        scope.launch(Dispatchers.IO) {
            try {
                viewModel.autoRetryFailedUploads(recordingWithLabels)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Auto-retry of failed uploads failed: ${e.message}", e)
            }
        }
    }
}
