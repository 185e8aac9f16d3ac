/*
 * Share error for a requested resource that was not found.
 */
package com.peldedex.zentetro.data.remote.share

class ShareNotFoundException(
    message: String = "Resource not found",
    cause: Throwable? = null
) : ShareException(message, cause)
