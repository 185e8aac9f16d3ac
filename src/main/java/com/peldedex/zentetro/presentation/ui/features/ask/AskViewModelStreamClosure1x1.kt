/*
 * Records details of a streamed answer as events arrive: the latest meta, the number of sources
 * and the delay to the first delta, all kept in atomic references supplied by the caller.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskMeta
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelStreamClosure1x1(
    private val meta: AtomicReference<AskMeta?>,
    private val firstTokenMs: AtomicReference<Long?>,
    private val viewModel: AskViewModel,
    private val start: Long,
    private val citations: AtomicReference<Int?>
) : FlowCollector<AskStreamEvent> {
    override suspend fun emit(value: AskStreamEvent) {
        when (val event = value) {
            is AskStreamEvent.Meta -> meta.set(event.meta)
            is AskStreamEvent.Sources -> citations.set(event.sources.size)
            is AskStreamEvent.Delta -> if (firstTokenMs.get() == null) {
                // Only the first Delta sets this; for example, start 1,000 with nowMs 1,250 gives
                // 250, and later deltas leave it unchanged.
                firstTokenMs.set(viewModel.nowMs.invoke() - start)
            }
            is AskStreamEvent.Done -> Unit
        }
    }
}
