/*
 * Share error for an error on the server side, with an optional cause.
 */
package com.peldedex.zentetro.data.remote.share

class ShareServerException(
    message: String = "Server error occurred",
    cause: Throwable? = null
) : ShareException(message, cause)
