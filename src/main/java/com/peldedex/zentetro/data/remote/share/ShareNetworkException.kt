/*
 * Share error for a failed network connection, with an optional cause.
 */
package com.peldedex.zentetro.data.remote.share

class ShareNetworkException(
    message: String = "Network connection failed",
    cause: Throwable? = null
) : ShareException(message, cause)
