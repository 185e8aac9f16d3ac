/*
 * Suspend function value that waits on the repository's focus flow.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// Suspends until the app regains focus.
internal class StripeWebBillingRepositoryAwaitPurchaseCameBackClosure2x1(
    private val repository: StripeWebBillingRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Resumes on the flow's first emission and then stops collecting; a flow that completes
        // without emitting throws instead.
        repository.appRegainedFocus.first()
    }
}
