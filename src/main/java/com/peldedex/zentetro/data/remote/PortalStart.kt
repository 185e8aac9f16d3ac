package com.peldedex.zentetro.data.remote

/** Outcome of starting a customer portal session. */
sealed interface PortalStart {
    /**
     * Only this outcome carries a URL; the other outcomes hold no data.
     */
    data class Redirect(val url: String) : PortalStart
    data object NoCustomer : PortalStart
    data object NotSignedIn : PortalStart
    data object Error : PortalStart
}
