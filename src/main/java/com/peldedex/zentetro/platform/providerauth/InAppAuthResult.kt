package com.peldedex.zentetro.platform.providerauth

/**
 * Result of an in-app authentication session.
 */
sealed interface InAppAuthResult {
    /**
     * [callbackUrl] is the callback URL the auth flow returned to, if any.
     */
    data class Finished(val callbackUrl: String?) : InAppAuthResult

    /** This platform cannot open an in-app authentication sheet. */
    data object NotSupported : InAppAuthResult
}
