/*
 * Wraps the chat message list flow so that, on each collection, every list passes through the
 * context-dropping collector before it reaches the caller.
 */
package com.peldedex.zentetro.data.local.repository

import database.ChatMessageEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ChatMessageRepositoryGetMessagesStreamInlinedMap1(
  private val upstream: Flow<List<ChatMessageEntity>>
) : Flow<List<ChatMessageEntity>> {
  public override suspend fun collect(collector: FlowCollector<List<ChatMessageEntity>>) {
    upstream.collect(ChatMessageRepositoryGetMessagesStreamInlinedMap2<List<ChatMessageEntity>>(collector))
  }
}
