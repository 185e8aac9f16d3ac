package com.peldedex.zentetro.data.remote.chatproxy

import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Body of the flow built by [ChatProxyClient.stream]:
 *
 *  1. Forces `stream = true` on the outgoing body (caller can't turn it off).
 *  2. POSTs via Ktor with the current access token.
 *  3. Throws [ChatProxyClient.parseError]'s exception on non-2xx responses.
 *  4. Parses the response body as a Server-Sent Events stream and emits
 *     every parsed [ChatProxyChunk].
 */
internal class ChatProxyClientStreamClosure(
    private val request: ChatProxyRequest,
    private val client: ChatProxyClient,
) : suspend (FlowCollector<ChatProxyChunk>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<ChatProxyChunk>) {
        with(client) {
            // Streaming is forced on here regardless of the caller's request, because the body
            // below is always parsed as Server-Sent Events.
            val safeRequest = request.copy(stream = true)
            // Fetched once per flow collection, so collecting the same flow again re-reads the
            // current token.
            val token = accessTokens.currentAccessTokenOrNull()

            httpClient.preparePost(functionUrl) {
                attachStandardHeaders(token)
                setBody(json.encodeToString(ChatProxyRequest.serializer(), safeRequest))
            }.execute { response ->
                if (!response.status.isSuccess()) {
                    // The error body is read as text before throwing, so the exception carries the
                    // proxy's code and quota.
                    throw parseError(response.status.value, response.bodyAsText())
                }
                val channel: ByteReadChannel = response.bodyAsChannel()
                // Chunks are emitted inside execute, so the response stays open until parsing ends
                // or the collector stops.
                parseSseStream(channel) { chunk -> collector.emit(chunk) }
            }
        }
    }
}
