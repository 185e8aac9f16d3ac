/*
 * Filters each list the chat message stream emits, so that callers never see messages stored with
 * CONTEXT status, such as system prompts.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import database.ChatMessageEntity
import kotlinx.coroutines.flow.FlowCollector

/** Drops context messages from each emitted list before passing it on. */
public class ChatMessageRepositoryGetMessagesStreamInlinedMap2<T>(
  private val collector: FlowCollector<List<ChatMessageEntity>>
) : FlowCollector<T> {
  @Suppress("UNCHECKED_CAST")
  public override suspend fun emit(`value`: T) {
    // The cast is unchecked, but the wrapper always uses List<ChatMessageEntity> as T.
    val messages = value as List<ChatMessageEntity>
    val filtered = ArrayList<ChatMessageEntity>()
    for (message in messages) {
      if (message.status != ChatMessageStatus.CONTEXT) filtered.add(message)
    }
    // Keeps the original order and emits an empty list when given one.
    collector.emit(filtered)
  }
}
