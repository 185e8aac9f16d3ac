/*
 * Forwards each screen state's hasSummary value to the downstream Boolean collector, one emission
 * per state.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

class HasSummaryCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<TranscriptContract.State> {
    override suspend fun emit(value: TranscriptContract.State) {
        downstream.emit(value.hasSummary)
    }
}
