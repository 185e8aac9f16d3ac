/*
 * Gates subscription tracking on a readiness flag: when ready, state follows the billing
 * repository's isSubscribed flow; otherwise it is set to unsubscribed.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

internal class UserSubsReadyCollector(private val viewModel: MainViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // This emit does not return until the isSubscribed flow completes.
        if (value) viewModel.billingRepository.isSubscribed.collect(UserSubsCollector(viewModel))
        else viewModel.setState { copy(isUserSubscribed = false) }
    }
}
