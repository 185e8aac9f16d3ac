/*
 * Once readiness is reported, seeds the usage counters from the current subscription value, then
 * keeps the tier limits in step by collecting later changes through SubscriptionTierCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

internal class UsageTrackingCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(isReady: Boolean) {
        if (!isReady) return
        // Reading the snapshot first means the counters start with the current tier before
        // collection begins.
        val isPro = viewModel.billingRepository.isSubscribed.value
        viewModel.usageRepository.initializeCounters(isPro = isPro)
        // Collecting a StateFlow never returns
        viewModel.billingRepository.isSubscribed.collect(SubscriptionTierCollector(viewModel))
    }
}
