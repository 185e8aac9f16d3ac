/*
 * Suspend function value that reports a failure to start checkout as a network error.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryCheckoutClosure3(
    private val onError: (BillingError, Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The message is fixed, so no detail from the failing call reaches onError, and the flag
        // is false.
        onError(BillingError.NetworkError("Could not start checkout"), false)
    }
}
