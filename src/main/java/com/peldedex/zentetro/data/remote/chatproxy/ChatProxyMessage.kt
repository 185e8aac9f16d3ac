/*
 * Serializable chat message that pairs a role string with its text content.
 */
package com.peldedex.zentetro.data.remote.chatproxy

import kotlinx.serialization.Serializable

@Serializable
data class ChatProxyMessage(
    val role: String,
    val content: String,
)
