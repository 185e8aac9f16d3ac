/*
 * Starts a one-time feedback load for each emitted note id.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveFeedbackLoadClosure1x2(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(feedbackNoteId: Int) {
        // Ids emitted while signed out are dropped, not kept for a later load.
        if (viewModel.sessionProvider.isAuthenticated()) {
            viewModel.feedbackController.loadOnce(feedbackNoteId)
        }
    }
}
