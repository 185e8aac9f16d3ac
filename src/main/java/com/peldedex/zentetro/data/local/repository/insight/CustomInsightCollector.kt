/*
 * Folds streamed chat-proxy chunks into one growing string and re-emits the whole text so far
 * downstream, with null usage, after each non-empty delta. When a done chunk carries usage, it
 * stores the mapped usage in the shared holder and emits the text once more, paired with that
 * usage. Both Ref holders are shared with the caller, which can read the final text and usage
 * after collection.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyChunk
import com.peldedex.zentetro.data.remote.chatproxy.toOpenAiUsage

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class CustomInsightCollector<T>(
    private val content: Ref.ObjectRef<String>,
    private val downstream: FlowCollector<Pair<String, Usage?>>,
    private val tokenUsage: Ref.ObjectRef<Usage>
) : FlowCollector<ChatProxyChunk> {

    override suspend fun emit(value: ChatProxyChunk) {
        if (value.delta.isNotEmpty()) {
            // Each emission carries the accumulated text, not the delta: the deltas "Hel" then
            // "lo" emit "Hel" and then "Hello".
            content.element += value.delta
            downstream.emit(content.element to null)
        }

        if (value.done) {
            // A done chunk without usage emits nothing extra and leaves tokenUsage as it was.
            value.usage?.let { usage ->
                val mappedUsage = usage.toOpenAiUsage()
                tokenUsage.element = mappedUsage
                downstream.emit(content.element to mappedUsage)
            }
        }
    }
}
