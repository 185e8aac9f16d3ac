/*
 * Suspend function value that turns a captured error code and a pair of strings into a Described
 * billing error.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryFailClosure2(
    private val onError: (BillingError, Boolean) -> Unit,
    private val code: String,
    private val copy: Pair<String, String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The pair's first and second strings follow the code, in that order, and the flag is
        // false.
        onError(BillingError.Described(code, copy.first, copy.second), false)
    }
}
