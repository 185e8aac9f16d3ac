package com.peldedex.zentetro.data.remote.chatproxy

import com.peldedex.zentetro.domain.model.ask.AskQuota

/**
 * Raised by [ChatProxyClient] when the proxy returns a non-2xx response.
 * Carries the structured code, the HTTP status and the optional quota so
 * callers don't have to peek at strings.
 */
class ChatProxyException(
    val code: String,
    val statusCode: Int,
    message: String,
    val quota: AskQuota? = null,
) : RuntimeException(message)
