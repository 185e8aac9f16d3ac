/*
 * Gates subscription tracking on a readiness flag. When ready, it forwards the billing
 * repository's isSubscribed flow into state; otherwise it forces isUserSubscribed to false.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

class UserSubsReadyCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // This collect suspends emit until the isSubscribed flow completes.
            viewModel.billingRepository.isSubscribed.collect(
                SubscriptionCollector(viewModel)
            )
        } else {
            viewModel.setState { it.copy(isUserSubscribed = false) }
        }
    }
}
