package com.peldedex.zentetro.presentation.ui.features.record

import kotlinx.coroutines.flow.FlowCollector

internal class RecordViewModelObserveUserSubsClosure1x1(
    private val viewModel: RecordViewModel,
) : FlowCollector<Boolean> {
    /**
     * Every emission overwrites userIsSubscribed, so the latest value received always wins.
     */
    override suspend fun emit(value: Boolean) {
        viewModel.setState { copy(userIsSubscribed = value) }
    }
}
