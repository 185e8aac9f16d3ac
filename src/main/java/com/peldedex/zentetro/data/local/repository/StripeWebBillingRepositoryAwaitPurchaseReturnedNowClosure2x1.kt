/*
 * Suspend function value that suspends until the captured deferred completes.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class StripeWebBillingRepositoryAwaitPurchaseReturnedNowClosure2x1(
    private val cameBack: Deferred<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // await() rethrows the deferred's failure, and throws CancellationException if the
        // deferred was cancelled.
        cameBack.await()
    }
}
