/*
 * Suspend function value that reports a captured exception's message to the error callback as a
 * plain string.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryRestorePurchasesClosure1x3(
    private val onError: (String) -> Unit,
    private val e: Exception,
    private val repository: StripeWebBillingRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null message falls back to the repository's noSubscription text, so onError still gets
        // a non-null string.
        onError(e.message ?: repository.text.noSubscription())
    }
}
