/*
 * Folds streamed chat-proxy chunks into a shared, growing string and emits the full text so far
 * after each non-empty delta. A done chunk with usage also stores the mapped usage in the shared
 * holder and emits the text once more with it. It then logs the token counts.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyChunk
import com.peldedex.zentetro.data.remote.chatproxy.toOpenAiUsage

import io.github.aakira.napier.Napier

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class InsightCollector<T>(
    private val content: Ref.ObjectRef<String>,
    private val downstream: FlowCollector<Pair<String, Usage?>>,
    private val tokenUsage: Ref.ObjectRef<Usage>
) : FlowCollector<ChatProxyChunk> {

    override suspend fun emit(value: ChatProxyChunk) {
        if (value.delta.isNotEmpty()) {
            content.element += value.delta
            downstream.emit(content.element to null)
        }

        // These early returns limit the final emission and the logging to a done chunk that
        // carries usage; any other done chunk ends quietly.
        if (!value.done) return
        val usage = value.usage ?: return
        val mapped = usage.toOpenAiUsage()
        tokenUsage.element = mapped
        downstream.emit(content.element to mapped)

        // Logging
        Napier.i("Prompt tokens: ${usage.promptTokens}")
        // The counts are read from the raw proxy usage, not from the mapped copy.
        Napier.i("Completion tokens: ${usage.completionTokens}")
        Napier.i("Total tokens: ${usage.totalTokens}")
    }
}
