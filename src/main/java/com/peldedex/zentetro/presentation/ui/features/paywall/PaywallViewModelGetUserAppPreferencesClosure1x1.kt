/*
 * On each plan-limits emission, rebuilds the paywall's dynamic feature list. It reads the current
 * limits from the view model's repository, not the emitted value, and computes trial numbers
 * against the free and premium recording caps.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.domain.model.usage.PlanLimits
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.ui.features.paywall.model.PaywallFeature
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.PaywallFeatureSelector
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.trialPaywallNumbers

import kotlinx.coroutines.flow.FlowCollector

internal class PaywallViewModelGetUserAppPreferencesClosure1x1(
    private val viewModel: PaywallViewModel,
    private val defaultFeatures: List<PaywallFeature>
) : FlowCollector<PlanLimits> {
    override suspend fun emit(value: PlanLimits) {
        val trialOffer = trialPaywallNumbers(
            viewModel.planLimitsRepository.current(),
            MAX_RECORDING_DURATION_SECONDS_FREE,
            MAX_RECORDING_DURATION_SECONDS_PREMIUM,
        )
        // If trialPaywallNumbers returns null, the defaultFeatures passed to the constructor are
        // shown instead.
        val trialFeatures = trialOffer?.let(PaywallFeatureSelector::trialFeatures) ?: defaultFeatures
        // The nested copy replaces only dynamicFeatures and leaves the other strings unchanged.
        viewModel.setState { copy(strings = strings.copy(dynamicFeatures = trialFeatures)) }
    }
}
