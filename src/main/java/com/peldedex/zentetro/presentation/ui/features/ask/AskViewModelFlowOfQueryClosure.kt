/*
 * Wraps a thread-summary flow so each list it emits is passed on paired with the fixed query
 * string q.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskThreadSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelFlowOfQueryClosure(
    private val rows: Flow<List<AskThreadSummary>>,
    private val q: String
) : suspend (FlowCollector<Pair<String, List<AskThreadSummary>>>) -> Unit {
    /**
     * Runs until rows completes or the collecting coroutine is cancelled; an exception from rows
     * reaches the caller.
     */
    override suspend fun invoke(collector: FlowCollector<Pair<String, List<AskThreadSummary>>>) {
        // Tag each emitted list with the query that produced it.
        rows.collect { collector.emit(q to it) }
    }
}
