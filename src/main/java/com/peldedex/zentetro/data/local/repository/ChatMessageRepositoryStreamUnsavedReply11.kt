package com.peldedex.zentetro.data.local.repository

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyChunk
import com.peldedex.zentetro.data.remote.chatproxy.toOpenAiUsage
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

/**
 * Folds proxy chunks into the running answer and emits it; once the stream is done, records the
 * latest quota and the token usage.
 */
internal class ChatMessageRepositoryStreamUnsavedReply11<T>(
  private val answer: AtomicReference<String?>,
  private val collector: FlowCollector<String>,
  private val tokenUsage: AtomicReference<Usage?>,
  private val repository: ChatMessageRepository
) : FlowCollector<ChatProxyChunk> {
  public override suspend fun emit(chunk: ChatProxyChunk) {
    if (chunk.delta.isNotEmpty()) {
      answer.set("${answer.get()}${chunk.delta}")
      // Emits the whole answer so far rather than the delta; empty deltas emit nothing.
      collector.emit(answer.get()!!)
    }
    if (chunk.done) {
      val quota = chunk.quota
      if (quota != null) {
        repository._latestQuota.value = quota
      }
      // Unlike quota, usage is always overwritten and becomes null when the final chunk has none.
      tokenUsage.set(chunk.usage?.toOpenAiUsage())
    }
  }
}
