package com.peldedex.zentetro.presentation.ui.features.insight

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveUserSubscriptionCollector(
    private val viewModel: InsightViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only userIsSubscribed changes, and every emitted value overwrites it.
        viewModel.setState { copy(userIsSubscribed = value) }
    }
}
