package com.peldedex.zentetro.data.local.repository

/**
 * Thin interface over the persistent subscription cache used by [StripeWebBillingRepository].
 */
interface SubscribedCache {
    /**
     * Returns the last stored subscription state.
     */
    fun get(): Boolean

    fun set(subscribed: Boolean)

    fun clear()
}
