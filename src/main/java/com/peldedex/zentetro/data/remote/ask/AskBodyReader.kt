/*
 * Turns an Ask HTTP response into stream events: a failing status becomes an error parsed from the
 * body text, and a successful body is split into server-sent-event frames that AskFrameHandler
 * emits to the collector.
 */
package com.peldedex.zentetro.data.remote.ask

import com.peldedex.zentetro.data.remote.sse.readSseFrames
import com.peldedex.zentetro.domain.model.ask.AskError
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class AskBodyReader(
    private val api: AskApiImpl,
    private val emitting: Ref.BooleanRef,
    private val collector: FlowCollector<AskStreamEvent>,
) {
    suspend operator fun invoke(response: HttpResponse) {
        if (!response.status.isSuccess()) {
            throw api.parseError(response.status.value, response.bodyAsText())
        }
        // Created fresh for each call and set by the handler on a "done" frame, then checked once
        // the frame reader returns.
        val finished = Ref.BooleanRef()
        val handler = AskFrameHandler(api, finished, emitting, collector)
        readSseFrames(response.bodyAsChannel()) { event, data -> handler(event, data) }
        // The stream must end with a "done" frame.
        if (!finished.element) throw AskError.Generic("stream_incomplete")
    }
}
