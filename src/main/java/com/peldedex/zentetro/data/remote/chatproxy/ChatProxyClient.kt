package com.peldedex.zentetro.data.remote.chatproxy

import com.peldedex.zentetro.data.remote.ask.QuotaDto
import com.peldedex.zentetro.data.remote.ask.toDomain
import com.peldedex.zentetro.data.remote.sse.readSseFrames
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * chat-proxy 客户端：把 [ChatProxyRequest] 以 JSON POST 到 [functionUrl]，
 * 通过 [complete]（一次性响应）或 [stream]（SSE 流）拿结果。
 *
 * 鉴权：用 [AccessTokenProvider] 拿到当前 token 当 Bearer；拿不到 token 时不带
 * Authorization 头。
 *
 * 非 2xx 响应和 SSE 里的 `error` 帧都转成 [ChatProxyException] 抛出。
 */
class ChatProxyClient(
    internal val httpClient: HttpClient,
    internal val accessTokens: AccessTokenProvider,
    internal val functionUrl: String,
) {

    /**
     * ignoreUnknownKeys lets the backend add fields without breaking decoding; encodeDefaults
     * makes fields left at their defaults, including stream, appear in the request body.
     */
    internal val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * 阻塞模式。一次请求拿完整响应；需要逐 token 渲染再用 [stream]。
     */
    suspend fun complete(request: ChatProxyRequest): ChatProxyResponse {
        // The stream flag is forced off whatever the caller passed, because this path reads one
        // JSON body rather than SSE frames.
        val effective = request.copy(stream = false)
        val token = accessTokens.currentAccessTokenOrNull()
        val payload = json.encodeToString(effective)
        val response = httpClient.post(functionUrl) {
            attachStandardHeaders(token)
            setBody(payload)
        }
        if (response.status.isSuccess()) {
            val raw = response.bodyAsText()
            return json.decodeFromString<ChatProxyResponse>(raw)
        }
        // The body is read here only for non-2xx responses, so a success body is never consumed
        // twice.
        throw parseError(response.status.value, response.bodyAsText())
    }

    /**
     * SSE 流式模式。帧的处理见 [parseSseStream] / [dispatch]：
     * - `event: delta` / `data: {"delta": "..."}`：当前 chunk 的增量。
     * - `event: done` / `data: {"usage", "quota"}`：发一个 `done = true` 的 [ChatProxyChunk]。
     * - `event: error` / `data: {"code", "message", "status", "quota"}`：直接
     *   throw [ChatProxyException]。
     */
    // The closure emits from inside Ktor's execute block, on another dispatcher: a channelFlow
    // carries those emissions across to the collector.
    fun stream(request: ChatProxyRequest): Flow<ChatProxyChunk> =
        channelFlow { ChatProxyClientStreamClosure(request, this@ChatProxyClient).invoke(FlowCollector { send(it) }) }

    internal fun HttpRequestBuilder.attachStandardHeaders(token: String?) {
        contentType(ContentType.Application.Json)
        if (token != null) {
            header(HttpHeaders.Authorization, "Bearer $token")
        }
    }

    internal fun parseError(statusCode: Int, body: String): ChatProxyException {
        // A body that is not valid JSON or lacks the fields yields null here instead of throwing,
        // so an error response always becomes a ChatProxyException.
        val parsed = runCatching { json.decodeFromString<ErrorBody>(body) }.getOrNull()
        // 解析不出来的字段各自回落：code 用 http_<状态码>，message 用 body 前 500 字符。
        return ChatProxyException(
            code = parsed?.error ?: "http_$statusCode",
            statusCode = statusCode,
            message = parsed?.message ?: body.take(500),
            quota = parsed?.quota?.toDomain(),
        )
    }

    /**
     * 解析 chat-proxy 的 SSE 帧。匿名 `data:` 帧（eventName == null）忽略并继续读；
     * 具名帧交给 [dispatch]，读到 `done` 或 `error` 后停止。
     */
    internal suspend fun parseSseStream(
        channel: ByteReadChannel,
        emit: suspend (ChatProxyChunk) -> Unit,
    ) {
        readSseFrames(channel) { eventName, data ->
            if (eventName == null) {
                // Anonymous data frames carry nothing this client uses, so they are skipped and
                // reading goes on.
                return@readSseFrames true
            }
            dispatch(eventName, data, emit)
            // Returning false stops the frame reader, so done and error end the stream; unknown
            // named events return true and reading continues.
            eventName != "done" && eventName != "error"
        }
    }

    private suspend fun dispatch(
        eventName: String,
        data: String,
        emit: suspend (ChatProxyChunk) -> Unit,
    ) {
        when (eventName) {
            "delta" -> {
                // A delta frame that fails to parse is dropped silently and the stream keeps
                // going, so one bad frame loses only that increment.
                val parsed = runCatching { json.decodeFromString<DeltaFrame>(data) }
                    .getOrNull() ?: return
                emit(ChatProxyChunk(parsed.delta, false, null, null))
            }
            "done" -> {
                // done 帧解析失败也照样收尾，只是不带 usage / quota。
                val parsed = runCatching { json.decodeFromString<DoneFrame>(data) }.getOrNull()
                // The done chunk has empty text so callers can append every chunk's text without a
                // special case for the last one.
                emit(ChatProxyChunk("", true, parsed?.usage, parsed?.quota?.toDomain()))
            }
            "error" -> {
                // Unlike delta and done, a malformed error frame is not swallowed: the decode
                // exception escapes the flow instead of a ChatProxyException.
                val parsed = json.decodeFromString<ErrorFrame>(data)
                throw ChatProxyException(
                    code = parsed.code,
                    statusCode = parsed.status,
                    message = parsed.message,
                    quota = parsed.quota?.toDomain(),
                )
            }
        }
    }

    @Serializable
    private data class ErrorBody(
        val error: String? = null,
        val message: String? = null,
        val quota: QuotaDto? = null,
    )

    @Serializable
    private data class DeltaFrame(val delta: String)

    @Serializable
    private data class DoneFrame(
        val usage: ChatProxyUsage? = null,
        val quota: QuotaDto? = null,
    )

    @Serializable
    private data class ErrorFrame(
        val status: Int,
        val code: String,
        val message: String,
        val quota: QuotaDto? = null,
    )
}
