/*
 * Serializable token counts that fill the usage field of ChatProxyResponse.
 */
package com.peldedex.zentetro.data.remote.chatproxy

import kotlinx.serialization.Serializable

@Serializable
data class ChatProxyUsage(
    val promptTokens: Int,
    val completionTokens: Int,
    val totalTokens: Int
)
