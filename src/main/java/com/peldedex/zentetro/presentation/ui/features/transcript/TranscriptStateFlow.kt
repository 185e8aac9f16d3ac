package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow adapter that emits each upstream value mapped by [MappedStateCollector]. */
internal class TranscriptStateFlow(private val flow: Flow<TranscriptContract.State>) :
    Flow<TranscriptContract.State> {
    /**
     * Each collect call starts a fresh upstream collection; values pass through
     * MappedStateCollector before reaching the caller's collector.
     */
    override suspend fun collect(collector: FlowCollector<TranscriptContract.State>) =
        flow.collect(MappedStateCollector(collector))
}
