/*
 * Turns each transcript screen state into a tip context and passes it on at once.
 * TipContextMappingFlow wraps a state flow with this collector, so its collectors see tip contexts
 * instead of states.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource
import com.peldedex.zentetro.presentation.overlay.TipContext

import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted state to the tip context and forwards it downstream. */
class TipContextMappingCollector(
    private val downstream: FlowCollector<TipContext>,
) : FlowCollector<TranscriptContract.State> {
    override suspend fun emit(
        value: TranscriptContract.State,
    ) {
        downstream.emit(
            NoteTipContext.from(
                value.hasSummary,
                value.recording?.fileName,
                value.speakerNames.values.any {
                    // This is true when at least one speaker name came from the Ai source. An
                    // empty map gives false.
                    it.source == SpeakerNameSource.Ai
                },
                value.feedback,
            ),
        )
    }
}
