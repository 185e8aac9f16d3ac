/*
 * Lists the possible outcomes of starting a checkout; only Redirect carries data, a URL.
 */
package com.peldedex.zentetro.data.remote

sealed interface CheckoutStart {
    data class Redirect(val url: String) : CheckoutStart
    data object AlreadyPro : CheckoutStart
    data object PaymentIssue : CheckoutStart
    data object NotSignedIn : CheckoutStart
    data object Error : CheckoutStart
}
