/*
 * Share error for a request that was rejected as invalid.
 */
package com.peldedex.zentetro.data.remote.share

class ShareValidationException(
    message: String = "Invalid request",
    cause: Throwable? = null
) : ShareException(message, cause)
