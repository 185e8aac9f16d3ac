/*
 * Share error for a missing login or an expired session.
 */
package com.peldedex.zentetro.data.remote.share

class ShareAuthenticationException(
    message: String = "Authentication required or session expired",
    cause: Throwable? = null
) : ShareException(message, cause)
