/*
 * Suspend function value that reports a cancelled purchase, for a return to the app before paying,
 * through the captured error callback.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryAwaitPurchaseClosure2x2(
    private val onError: (BillingError, Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag passed here is true, while the other error closures in these files pass false.
        onError(BillingError.PurchaseCancelled("Returned to the app before paying"), true)
    }
}
