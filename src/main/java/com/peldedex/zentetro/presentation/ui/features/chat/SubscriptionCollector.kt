/*
 * Maps billing readiness onto the subscription flag in state: when billing is ready it mirrors
 * each isSubscribed value, and otherwise it resets the flag to false.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import kotlinx.coroutines.flow.FlowCollector

class SubscriptionCollector(private val viewModel: ChatScreenViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(isReady: Boolean) {
        if (isReady) {
            // This collect suspends emit until isSubscribed completes, so the next readiness value
            // is held back until then.
            viewModel.billingRepository.isSubscribed.collect { isUnlimited ->
                viewModel.setState {
                    copy(isSubToUnlimited = isUnlimited)
                }
            }
        } else {
            viewModel.setState {
                copy(isSubToUnlimited = false)
            }
        }
    }
}
