/*
 * A suspend callback that receives the labelled recordings, passes only their file names to
 * HomeTipContext.realNoteCount, and hands the resulting count to a nested block run on the main
 * dispatcher.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeViewModelGetRecordingListOwnRecordingsFlowClosure3x1(
    private val viewModel: HomeViewModel
) : suspend (List<RecordingWithLabels>) -> Unit {

    override suspend fun invoke(rows: List<RecordingWithLabels>) {
        // Labels are ignored here; only the file names reach the count.
        val realCount = HomeTipContext.realNoteCount(rows.map { it.recording.fileName })
        // The counted value is applied to the view model on the main thread.
        withContext(
            Dispatchers.Main,
            HomeViewModelGetRecordingListOwnRecordingsFlowClosure3x1x1(viewModel, realCount)
        )
    }
}
