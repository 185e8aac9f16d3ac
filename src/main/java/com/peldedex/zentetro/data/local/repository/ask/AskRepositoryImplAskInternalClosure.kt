/*
 * Runs one ask request as a suspend lambda over a flow collector. It streams events from askApi,
 * writes the assistant message's content, metadata, sources and status through the repository, and
 * re-emits each event downstream. The current assistant id stays in inFlight for the whole run and
 * is swapped whenever Meta or a retry changes it. Any failure saves the partial text and marks the
 * message failed before rethrowing.
 */
package com.peldedex.zentetro.data.local.repository.ask

import com.peldedex.zentetro.domain.model.ask.AskError
import com.peldedex.zentetro.domain.model.ask.AskMessageMeta
import com.peldedex.zentetro.domain.model.ask.AskRequest
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent

import kotlinx.coroutines.flow.FlowCollector

internal class AskRepositoryImplAskInternalClosure(
    private val request: AskRequest,
    private val repository: AskRepositoryImpl,
) : suspend (FlowCollector<AskStreamEvent>) -> Unit {

    override suspend fun invoke(downstream: FlowCollector<AskStreamEvent>) {
        with(repository) {
            var req = request
            var assistantId = prepare(req)
            inFlight.add(assistantId)

            val content = StringBuilder()
            var metaJson = "{}"
            var lastWrite = 0L

            // Writes the whole buffer, not just new text, so each flush overwrites the stored
            // content; lastWrite restarts the throttle window.
            fun flush() {
                messages.updateContent(content.toString(), assistantId)
                lastWrite = nowMs()
            }

            var sameIdRetries = 0
            var retriedWithNewId = false

            try {
                while (true) {
                    try {
                        askApi.ask(req).collect { ev ->
                            when (ev) {
                                is AskStreamEvent.Meta -> {
                                    val m = ev.meta
                                    val prev = assistantId
                                    // The new id is added to inFlight before the old one is
                                    // removed, so the message is never missing from it.
                                    assistantId = rekey(assistantId, m.assistantMessageId)
                                    inFlight.add(assistantId)
                                    if (prev != assistantId) inFlight.remove(prev)
                                    // Text from before Meta is discarded, both in memory and in
                                    // storage.
                                    content.clear()
                                    messages.updateContent("", assistantId)
                                    metaJson = AskMessageMeta(
                                        m.notesRead,
                                        m.notesInScope,
                                        m.truncated,
                                        m.range,
                                        m.folderIds,
                                    ).toJson()
                                    messages.setSourcesAndMeta("[]", metaJson, assistantId)
                                    quotaStore.update(m.quota)
                                }
                                is AskStreamEvent.Delta -> {
                                    content.append(ev.text)
                                    // Throttle example: with a 500 ms interval and lastWrite at
                                    // 1000, a delta at 1400 is only buffered, while one at 1500
                                    // writes all text so far.
                                    if (nowMs() - lastWrite >= contentWriteIntervalMs) flush()
                                }
                                is AskStreamEvent.Sources -> {
                                    flush()
                                    messages.setSourcesAndMeta(ev.sources.toJson(), metaJson, assistantId)
                                }
                                is AskStreamEvent.Done -> {
                                    flush()
                                    // Status, thread timestamp and sync state are committed
                                    // together in one transaction.
                                    db.transaction {
                                        messages.updateStatus("SENT", assistantId)
                                        threads.touchThread(nowMs(), req.threadId)
                                        threads.setSyncState("SYNCED", req.threadId)
                                    }
                                    quotaStore.update(ev.quota)
                                }
                            }
                            downstream.emit(ev)
                        }
                        // Normal completion leaves the retry loop; the finally block still clears
                        // the in-flight id.
                        return
                    } catch (flight: AskError.InFlight) {
                        // Retry with the same id after each configured delay, then once more with a fresh message id.
                        if (sameIdRetries < retryDelaysMs.size) {
                            delayFn(retryDelaysMs[sameIdRetries++])
                            continue
                        }
                        if (!retriedWithNewId) {
                            retriedWithNewId = true
                            // The user and assistant messages of the failed attempt are deleted
                            // before a new message id is minted and prepared.
                            db.transaction {
                                messages.deleteMessage(req.messageId)
                                messages.deleteMessage(assistantId)
                            }
                            req = req.copy(messageId = newMessageId())
                            inFlight.remove(assistantId)
                            assistantId = prepare(req)
                            inFlight.add(assistantId)
                            continue
                        }
                        // Both retry stages are used up, so the InFlight error itself is rethrown.
                        markFailed(assistantId, content); throw flight
                    } catch (t: Throwable) {
                        // Any other error ends the run without retry, including cancellation and
                        // errors from downstream emit.
                        markFailed(assistantId, content); throw t
                    }
                }
            } finally {
                // Removes whichever id is current at exit; ids replaced earlier were already
                // removed.
                inFlight.remove(assistantId)
            }
        }
    }
}
