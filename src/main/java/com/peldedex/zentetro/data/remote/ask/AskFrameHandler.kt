/*
 * Handles one server-sent-event frame of an Ask stream by decoding its data according to the event
 * name and emitting the matching AskStreamEvent, or throwing for an "error" frame. The finished
 * flag is shared with AskBodyReader, and the emitting flag is set true only around each
 * collector.emit call.
 */
package com.peldedex.zentetro.data.remote.ask

import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class AskFrameHandler(
    private val api: AskApiImpl,
    private val finished: Ref.BooleanRef,
    private val emitting: Ref.BooleanRef,
    private val collector: FlowCollector<AskStreamEvent>,
) {
    suspend operator fun invoke(
        event: String?,
        data: String,
    ): Boolean {
        // Unknown event names, and payloads that decode to null in the meta, sources and delta
        // branches, emit nothing and fall through to the final return.
        when (event) {
            "meta" ->
                api.decode(AskMetaDto.serializer(), data)?.let {
                    emitting.element = true
                    collector.emit(AskStreamEvent.Meta(it.toDomain()))
                    emitting.element = false
                }

            "sources" ->
                api.decode(AskSourcesDto.serializer(), data)?.let { sourcesDto ->
                    emitting.element = true
                    collector.emit(AskStreamEvent.Sources(sourcesDto.sources.map { it.toDomain() }))
                    emitting.element = false
                    return !finished.element
                }

            "delta" ->
                api.decode(AskDeltaDto.serializer(), data)?.let {
                    emitting.element = true
                    collector.emit(AskStreamEvent.Delta(it.delta))
                    emitting.element = false
                    return !finished.element
                }

            "done" -> {
                // A "done" frame still ends the stream and emits Done with a null quota if its
                // payload does not decode.
                val done = api.decode(AskDoneDto.serializer(), data)
                val quota = done?.quota?.toDomain()
                finished.element = true
                emitting.element = true
                collector.emit(AskStreamEvent.Done(quota))
                emitting.element = false
            }

            "error" -> {
                val frame = api.decode(AskErrorFrameDto.serializer(), data)
                // When the frame does not decode, the error is mapped from code "internal_error"
                // with status 0.
                throw api.mapError(
                    code = frame?.code ?: "internal_error",
                    status = frame?.status ?: 0,
                    quota = frame?.quota?.toDomain(),
                    limit = frame?.limit,
                )
            }
        }
        // Keep reading frames until "done" has been seen.
        return !finished.element
    }
}
