/*
 * Starts the billing portal in the background, but only when the injected billing repository is
 * the Stripe web one. Nothing is returned to the caller. A result other than a redirect is logged
 * as a warning, and an exception is logged as an error.
 */
package com.peldedex.zentetro.platform.subscription

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.StripeWebBillingRepository
import com.peldedex.zentetro.data.remote.PortalStart

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionManager : KoinComponent {
    private val billingRepository: IBillingRepository by inject()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later calls can
     * still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Only the Stripe web billing repository has a portal to open; other repositories are ignored.
    fun openSubscriptionManagement() {
        val billing = billingRepository as? StripeWebBillingRepository ?: return
        // Returns at once, and the portal call runs on the IO dispatcher.
        scope.launch {
            try {
                val result = billing.openBillingPortal()
                if (result !is PortalStart.Redirect) {
                    Napier.w("SubscriptionManager: billing portal not opened ($result)")
                }
            } catch (e: Exception) {
                Napier.e("SubscriptionManager: openSubscriptionManagement failed", e)
            }
        }
    }
}
