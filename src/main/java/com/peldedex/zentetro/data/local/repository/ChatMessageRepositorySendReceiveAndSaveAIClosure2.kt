/*
 * Collects streamed proxy chunks for a saved reply: each non-empty delta is appended to the shared
 * text and written to the assistant row, so the stored message grows as the answer arrives. The
 * done chunk publishes its quota and keeps the usage for the repository to report after
 * collection.
 */
package com.peldedex.zentetro.data.local.repository

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyChunk
import com.peldedex.zentetro.data.remote.chatproxy.toOpenAiUsage
import io.github.aakira.napier.Napier
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

internal class ChatMessageRepositorySendReceiveAndSaveAIClosure2<T>(
  private val assistantMessage: AtomicReference<String?>,
  private val repository: ChatMessageRepository,
  private val assistantMessageId: String,
  private val tokenUsage: AtomicReference<Usage?>
) : FlowCollector<ChatProxyChunk> {
  public override suspend fun emit(chunk: ChatProxyChunk) {
    if (chunk.delta.isNotEmpty()) {
      // For deltas "Hel" and then "lo", the row holds "Hel" and then "Hello".
      assistantMessage.set("${assistantMessage.get()}${chunk.delta}")
      repository.chatMessageQueries.updateChatMessageContent(assistantMessage.get()!!, assistantMessageId)
    }
    if (chunk.done) {
      val quota = chunk.quota
      if (quota != null) {
        repository._latestQuota.value = quota
      }
      val usage = chunk.usage
      if (usage != null) {
        tokenUsage.set(usage.toOpenAiUsage())
        Napier.i("Prompt tokens: ${usage.promptTokens}")
        Napier.i("Completion tokens: ${usage.completionTokens}")
        Napier.i("Total tokens: ${usage.totalTokens}")
      }
    }
  }
}
