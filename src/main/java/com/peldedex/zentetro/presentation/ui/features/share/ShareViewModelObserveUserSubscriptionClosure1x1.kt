package com.peldedex.zentetro.presentation.ui.features.share

import kotlinx.coroutines.flow.FlowCollector

/** Copies each subscription emission from the Flow into the ViewModel's `isSubscribed` state. */
internal class ShareViewModelObserveUserSubscriptionClosure1x1(
    private val viewModel: ShareViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Each emission replaces the flag, so the latest subscription status always wins.
        viewModel.setState { copy(isPro = value) }
    }
}
