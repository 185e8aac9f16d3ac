/*
 * Serializable chat proxy reply carrying generated text, model name and usage.
 */
package com.peldedex.zentetro.data.remote.chatproxy

import kotlinx.serialization.Serializable

@Serializable
data class ChatProxyResponse(
    val content: String,
    val model: String,
    val usage: ChatProxyUsage
)
