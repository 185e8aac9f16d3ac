/*
 * Exposes transcript states as a cold flow of tip contexts. Each collect call subscribes to the
 * source again and maps every state through TipContextMappingCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.overlay.TipContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TipContextMappingFlow(
    private val source: Flow<TranscriptContract.State>,
) : Flow<TipContext> {
    override suspend fun collect(collector: FlowCollector<TipContext>) {
        source.collect(TipContextMappingCollector(collector))
    }
}
