/*
 * Serializable request body holding a model name, a message list and optional generation settings,
 * with two properties renamed to snake_case keys.
 */
package com.peldedex.zentetro.data.remote.chatproxy

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Purpose, tz and user_notes are left out of the output while null; the other defaulted fields
 * follow the Json instance's encodeDefaults setting.
 */
@Serializable
data class ChatProxyRequest(
    val model: String,
    val messages: List<ChatProxyMessage>,
    val stream: Boolean = false,
    @SerialName("max_completion_tokens")
    val maxCompletionTokens: Int? = null,
    val temperature: Double? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val purpose: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val tz: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("user_notes")
    val userNotes: String? = null,
)
