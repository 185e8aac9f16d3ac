/*
 * Sealed root of the share errors, so a when over its subclasses can be exhaustive.
 */
package com.peldedex.zentetro.data.remote.share

sealed class ShareException(
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause)
