/*
 * Passes each emitted subscription status to the usage repository, which updates its tier limits
 * with isPro set to that flag.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionTierCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(isSubscribed: Boolean) {
        viewModel.usageRepository.updateTierLimits(isPro = isSubscribed)
    }
}
