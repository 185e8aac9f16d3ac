/*
 * Receives each list of thread summaries tagged with its query, stores the rows and rebuilds
 * history, then may log a search event with a bucketed result count.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.analytics.askResultsBucket
import com.peldedex.zentetro.domain.model.ask.AskThreadSummary
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelClosure11x4(
    private val viewModel: AskViewModel
) : FlowCollector<Pair<String, List<AskThreadSummary>>> {
    override suspend fun emit(value: Pair<String, List<AskThreadSummary>>) {
        val q = value.first
        val rows = value.second
        viewModel.summaries = rows
        viewModel.rebuildHistory()
        // Log once per distinct non-blank query; the blank default list is not logged.
        if (q.isNotBlank() && q != viewModel.lastSearchLogged) {
            // Set before logging, so a repeated identical query logs nothing more; the event
            // carries askResultsBucket of the row count rather than the raw count.
            viewModel.lastSearchLogged = q
            viewModel.analytics.logAskHistorySearched(askResultsBucket(rows.size))
        }
    }
}
