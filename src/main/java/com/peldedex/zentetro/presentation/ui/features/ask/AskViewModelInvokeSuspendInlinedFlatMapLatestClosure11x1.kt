/*
 * For each pair of a Long and a query, observes matching threads from the history repository and
 * forwards every result list, tagged with the query, to the collector.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskThreadSummary
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class AskViewModelInvokeSuspendInlinedFlatMapLatestClosure11x1(
    private val viewModel: AskViewModel
) : suspend (FlowCollector<Pair<String, List<AskThreadSummary>>>, Pair<Long, String>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<Pair<String, List<AskThreadSummary>>>,
        pair: Pair<Long, String>
    ) {
        val f = pair.first
        val q = pair.second
        val threads = viewModel.historyRepository.observeThreads(f, q)
        val flow = viewModel.flowOfQuery(threads, q)
        // emitAll suspends as long as the tagged flow runs, so this call does not return while the
        // repository keeps emitting.
        collector.emitAll(flow)
    }
}
