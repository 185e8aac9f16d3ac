/*
 * Suspend function value that passes the second string of the repository's signIn text pair to a
 * callback that takes a plain string.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope

internal class StripeWebBillingRepositoryRestorePurchasesClosure1x1(
    private val onError: (String) -> Unit,
    private val repository: StripeWebBillingRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // signIn() is called when the closure is invoked, not when it is built.
        onError(repository.text.signIn().second)
    }
}
