/*
 * Stores each emitted message list on the view model as domainMessages, then calls
 * rebuildMessages.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskMessage
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelObserveThreadMessagesClosure1x1(
    private val viewModel: AskViewModel
) : FlowCollector<List<AskMessage>> {
    override suspend fun emit(value: List<AskMessage>) {
        viewModel.domainMessages = value
        viewModel.rebuildMessages()
    }
}
