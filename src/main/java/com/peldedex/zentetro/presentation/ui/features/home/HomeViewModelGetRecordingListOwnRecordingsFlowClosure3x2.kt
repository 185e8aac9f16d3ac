package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

/** Persists that the guided recording has been shown once a recording above the threshold exists. */
internal class HomeViewModelGetRecordingListOwnRecordingsFlowClosure3x2(
    private val viewModel: HomeViewModel
) : suspend (List<RecordingWithLabels>) -> Unit {

    override suspend fun invoke(recordings: List<RecordingWithLabels>) {
        // A failed repository call yields null from getOrNull, which is not true, so the flag
        // stays unset until a check succeeds.
        if (viewModel.recordRepository.hasRecordingAboveThreshold(1).getOrNull() == true) {
            viewModel.preferenceRepository.setGuidedRecordingShown()
        }
    }
}
