package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the screen [TranscriptContract.State] onto the local recording id, or `null` when there is
 * no recording, it has no remote id, note feedback is disabled, or the view is shared.
 */
internal class FeedbackIdMapCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<TranscriptContract.State> {
    /**
     * Emits on every state change, including repeated null or the same id; deduplication is left
     * to downstream operators.
     */
    override suspend fun emit(value: TranscriptContract.State) {
        val recording = value.recording
        collector.emit(
            if (recording?.remoteId != null && value.noteFeedbackEnabled && !value.isSharedView) {
                recording.id
            } else {
                null
            },
        )
    }
}
