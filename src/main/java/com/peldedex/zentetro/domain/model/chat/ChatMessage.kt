/*
 * Maps stored message rows to OpenAI API chat messages, keeping only role and content.
 */
package com.peldedex.zentetro.domain.model.chat

import com.aallam.openai.api.chat.ChatMessage
import database.ChatMessageEntity

fun ChatMessageEntity.asModel() = ChatMessage(role = role, content = content)

fun ChatMessageEntity.isFailed(): Boolean {
    return status == ChatMessageStatus.FAILED
}
