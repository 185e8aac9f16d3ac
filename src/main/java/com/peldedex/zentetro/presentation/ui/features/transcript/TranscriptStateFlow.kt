package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow adapter that emits each upstream value mapped by [TranscriptStateCollector]. */
internal class TranscriptStateFlow(private val flow: Flow<TranscriptContract.State>) :
    Flow<TranscriptContract.State> {
    /**
     * Each collect call starts a fresh upstream collection; values pass through
     * TranscriptStateCollector before reaching the caller's collector.
     */
    override suspend fun collect(collector: FlowCollector<TranscriptContract.State>) =
        flow.collect(TranscriptStateCollector(collector))
}
