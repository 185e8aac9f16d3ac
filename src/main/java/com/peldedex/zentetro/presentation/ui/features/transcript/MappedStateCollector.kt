/*
 * Passes each transcript state on to the downstream collector after first stripping its player
 * progress with withoutPlayerProgress().
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

internal class MappedStateCollector(
    private val downstream: FlowCollector<TranscriptContract.State>,
) : FlowCollector<TranscriptContract.State> {
    override suspend fun emit(value: TranscriptContract.State) {
        downstream.emit(value.withoutPlayerProgress())
    }
}
