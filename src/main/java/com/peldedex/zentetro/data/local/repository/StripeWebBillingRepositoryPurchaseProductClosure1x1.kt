/*
 * Suspend function value that reports a captured exception as an Other billing error with the code
 * UNKNOWN.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryPurchaseProductClosure1x1(
    private val onError: (BillingError, Boolean) -> Unit,
    private val e: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // e.message may be null and is passed on as it is, with no fallback text.
        onError(BillingError.Other("UNKNOWN", e.message), false)
    }
}
