/*
 * Suspend function value that routes a restore result: success when subscribed, otherwise the
 * repository's no-subscription message.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryRestorePurchasesClosure1x2(
    private val subscribed: Boolean,
    private val onSuccess: () -> Unit,
    private val onError: (String) -> Unit,
    private val repository: StripeWebBillingRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // subscribed is fixed when the closure is built, so the branch uses that captured value,
        // not the state at invoke time.
        if (subscribed) onSuccess() else onError(repository.text.noSubscription())
    }
}
