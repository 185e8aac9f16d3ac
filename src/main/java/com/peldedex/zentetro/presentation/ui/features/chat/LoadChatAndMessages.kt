/*
 * Fills the chat screen state with one chat and its messages, or with empty results when no chat
 * id is given.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.presentation.model.ResourceUiState

import kotlinx.coroutines.flow.combine

internal suspend fun loadChatAndMessages(effectiveChatId: String?, model: ChatScreenViewModel) {
    // With no id there is nothing to observe, so both fields become empty successes and the
    // function returns at once.
    if (effectiveChatId == null) {
        model.setState {
            it.copy(
                currentChat = ResourceUiState.Success(null),
                messages = ResourceUiState.Success(emptyList()),
            )
        }
        return
    }
    // Either stream updating re-emits the latest pair; collect suspends until the streams end or
    // the coroutine is cancelled.
    combine(
            model.chatRepository.getChatStream(effectiveChatId),
            model.chatMessageRepository.getMessagesStream(effectiveChatId),
        ) { chat, messages ->
            chat to messages
        }
        .collect { (chat, messages) ->
            model.setState {
                it.copy(currentChat = ResourceUiState.Success(chat), messages = ResourceUiState.Success(messages))
            }
        }
}
