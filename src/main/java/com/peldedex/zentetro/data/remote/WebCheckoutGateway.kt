package com.peldedex.zentetro.data.remote

/**
 * Gateway for starting a web checkout, opening the billing portal and fetching plan prices.
 */
interface WebCheckoutGateway {
    suspend fun startCheckout(plan: String, locale: String?): CheckoutStart

    /**
     * A null locale leaves the language choice to the remote side.
     */
    suspend fun openPortal(locale: String?): PortalStart

    suspend fun fetchPrices(): List<WebPlanPrice>?
}
