package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Upload percent of a single recording, taken from the per-recording progress map. */
class RecordingPercentFlow(
    private val upstream: Flow<Map<Int, Float>>,
    private val recordingId: Int,
) : Flow<Int?> {
    /**
     * Cold flow: each collect starts its own collection of the upstream progress map.
     */
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(RecordingPercentCollector(collector, recordingId))
    }
}
