/*
 * Suspend function value that only calls the captured success callback; the scope argument goes
 * unused.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryAwaitPurchaseClosure2x1(
    private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onSuccess()
    }
}
