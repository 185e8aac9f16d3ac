/*
 * Mirrors the recording's chats into screen state, converting each chat before storing it.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.domain.model.chat.toChats
import com.peldedex.zentetro.presentation.model.ResourceUiState

internal suspend fun observeChats(model: ChatScreenViewModel) {
    // Each emission replaces the whole list; this suspends until the stream ends.
    model.chatRepository.getChatsStream(model.recordingId).collect { chats ->
        model.setState { it.copy(chats = ResourceUiState.Success(chats.map { chat -> chat.toChats() })) }
    }
}
