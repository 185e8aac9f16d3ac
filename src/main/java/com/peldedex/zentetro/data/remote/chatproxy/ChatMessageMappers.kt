package com.peldedex.zentetro.data.remote.chatproxy

import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.aallam.openai.api.core.Usage

/**
 * Converts Aallam's [ChatMessage] into our flat wire shape. Only the text
 * content is sent; a missing content becomes an empty string.
 */
internal fun ChatMessage.toChatProxyMessage(): ChatProxyMessage = ChatProxyMessage(
    role = role.toWireRole(),
    content = content.orEmpty(),
)

internal fun List<ChatMessage>.toChatProxyMessages(): List<ChatProxyMessage> =
    map { it.toChatProxyMessage() }

/**
 * Copies the three token counts one-to-one, so callers can keep working with the SDK's usage type.
 */
internal fun ChatProxyUsage.toOpenAiUsage(): Usage = Usage(
    promptTokens = promptTokens,
    completionTokens = completionTokens,
    totalTokens = totalTokens,
)

/**
 * Maps the SDK role to the lowercase string the proxy expects; any role not listed here is sent as
 * "user".
 */
private fun Role.toWireRole(): String = when (this) {
    Role.System -> "system"
    Role.User -> "user"
    Role.Assistant -> "assistant"
    Role.Tool -> "tool"
    Role.Function -> "tool" // legacy function role is sent as tool
    else -> "user"
}
