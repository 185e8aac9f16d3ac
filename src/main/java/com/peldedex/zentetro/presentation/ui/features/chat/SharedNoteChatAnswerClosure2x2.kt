/*
 * Forwards each emitted string into the stored message whose id matches the pending entity,
 * through sharedNoteChat.update.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import database.ChatMessageEntity

import kotlinx.coroutines.flow.FlowCollector

internal class SharedNoteChatAnswerClosure2x2(
    private val sharedNoteChat: SharedNoteChat,
    private val pending: ChatMessageEntity,
) : FlowCollector<String> {
    override suspend fun emit(soFar: String) {
        // Replaces content with the emitted string rather than appending to it.
        sharedNoteChat.update(pending.id) { it.copy(content = soFar) }
    }
}
