/*
 * Wraps the chat message repository as a plain function type, so shared-note questions fit
 * wherever a message-plus-history to text-flow function is expected.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.aallam.openai.api.chat.ChatMessage
import com.peldedex.zentetro.data.local.repository.ChatMessageRepository
import kotlinx.coroutines.flow.Flow

class ChatScreenViewModelSharedChatClosure1x3(
    private val repository: ChatMessageRepository
) : (String, List<ChatMessage>) -> Flow<String> {
    /**
     * Passes both arguments to askSharedNote unchanged.
     */
    override fun invoke(
        userMessage: String,
        previousMessages: List<ChatMessage>
    ): Flow<String> = repository.askSharedNote(userMessage, previousMessages)
}
