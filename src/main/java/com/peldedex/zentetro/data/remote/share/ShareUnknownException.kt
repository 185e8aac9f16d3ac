/*
 * Share error used when the failure's kind is unknown.
 */
package com.peldedex.zentetro.data.remote.share

class ShareUnknownException(
    message: String = "Unknown error occurred",
    cause: Throwable? = null
) : ShareException(message, cause)
