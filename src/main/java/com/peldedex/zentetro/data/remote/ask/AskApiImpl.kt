/*
 * Handles an ask feature: streamed answers and quota lookups go over HTTP to one function URL, and
 * thread history goes through Supabase Postgrest tables. ask wraps a Ktor streaming POST in a
 * channelFlow and hands the open response to AskBodyReader together with a shared emitting flag
 * and a collector that sends into the channel. quota makes one blocking POST. Both turn transport
 * failures into AskError values, and non-success responses go through parseError and then
 * mapError. listThreads, getMessages and deleteThread query the ask_threads and ask_messages
 * tables directly.
 */
package com.peldedex.zentetro.data.remote.ask

import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.domain.model.ask.AskError
import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskRequest
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import com.peldedex.zentetro.domain.model.ask.AskThread
import com.peldedex.zentetro.domain.repository.remote.AskApi
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

/**
 * ask and quota both POST to functionUrl with different JSON bodies, and each request carries the
 * current access token as a Bearer header.
 */
class AskApiImpl(
    private val httpClient: HttpClient,
    private val accessTokens: AccessTokenProvider,
    private val supabaseClient: SupabaseClient,
    private val functionUrl: String,
) : AskApi {

    /**
     * ignoreUnknownKeys lets responses gain fields without breaking decoding, and encodeDefaults
     * sends fields that still hold their default values. explicitNulls = false leaves null
     * properties out of the JSON, so originFolderId is simply absent for non-folder origins.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    // ── Stream ──────────────────────────────────────────────────────────────

    // The reader emits from inside Ktor's execute block, on another dispatcher: a channelFlow
    // carries those emissions across to the collector.

    override fun ask(request: AskRequest): Flow<AskStreamEvent> = channelFlow {
        // This runs before the try, so a missing token reaches the collector as Unauthorized
        // without any request being made.
        val token = accessTokens.currentAccessTokenOrNull() ?: throw AskError.Unauthorized
        val body = json.encodeToString(AskRequestDto.serializer(), request.toDto())
        // Once events have been emitted, failures are rethrown as-is instead of being mapped.
        val emitting = Ref.BooleanRef()
        try {
            // execute keeps the response open while the reader consumes it; send suspends when the
            // collector is slow, which applies backpressure to reading.
            httpClient.preparePost(functionUrl) {
                standardHeaders(token)
                timeout { requestTimeoutMillis = REQUEST_TIMEOUT_MS }
                setBody(body)
            }.execute { response -> AskBodyReader(this@AskApiImpl, emitting, FlowCollector { send(it) })(response) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown first so that a cancelled collector is not reported as
            // Offline by the catch-all below.
            throw e
        } catch (e: AskError) {
            throw e
        } catch (e: HttpRequestTimeoutException) {
            // A timeout before any event becomes AskError.Timeout; once events have gone out, the
            // raw exception reaches the collector instead.
            if (emitting.element) throw e else throw AskError.Timeout
        } catch (e: Exception) {
            // Any other failure before the first event, such as a refused connection, is reported
            // as Offline.
            if (emitting.element) throw e else throw AskError.Offline
        }
    }

    // ── Quota ───────────────────────────────────────────────────────────────

    override suspend fun quota(tz: String): AskQuota {
        // The catch order matters: AskError values thrown inside the try, including parsed server
        // errors, pass through unchanged before the broad Exception branch can turn them into
        // Offline.
        try {
            val token = accessTokens.currentAccessTokenOrNull() ?: throw AskError.Unauthorized
            val response = httpClient.post(functionUrl) {
                standardHeaders(token)
                timeout { requestTimeoutMillis = QUOTA_TIMEOUT_MS }
                setBody(json.encodeToString(QuotaRequestDto.serializer(), QuotaRequestDto(tz = tz)))
            }
            // The body is read before the status check so that parseError can inspect the server's
            // error JSON.
            val bodyText = response.bodyAsText()
            if (!response.status.isSuccess()) {
                throw parseError(response.status.value, bodyText)
            }
            return json.decodeFromString(QuotaResponseDto.serializer(), bodyText).quota.toDomain()
        } catch (e: CancellationException) {
            throw e
        } catch (e: AskError) {
            throw e
        } catch (e: HttpRequestTimeoutException) {
            throw AskError.Timeout
        } catch (e: SerializationException) {
            // A success status with an undecodable body is reported as
            // Generic("bad_quota_response") rather than Offline.
            throw AskError.Generic("bad_quota_response")
        } catch (e: Exception) {
            throw AskError.Offline
        }
    }

    // ── Threads (Postgrest) ─────────────────────────────────────────────────

    override suspend fun listThreads(limit: Int): List<AskThread> =
        supabaseClient.postgrest.from("ask_threads")
            .select(Columns.ALL) {
                // Newest threads come first, and at most limit rows are returned.
                order("updated_at", Order.DESCENDING)
                limit(limit.toLong())
            }
            .decodeList<AskThreadRow>()
            .map { it.toDomain() }

    override suspend fun getMessages(threadId: String): List<AskMessage> =
        supabaseClient.postgrest.from("ask_messages")
            .select(Columns.ALL) {
                filter { eq("thread_id", threadId) }
                order("created_at", Order.ASCENDING)
            }
            .decodeList<AskMessageRow>()
            .mapNotNull { it.toDomain() }

    override suspend fun deleteThread(threadId: String) {
        // Postgrest reports no error when no row matches, so deleting an unknown id completes
        // quietly.
        supabaseClient.postgrest.from("ask_threads").delete {
            filter { eq("id", threadId) }
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private fun HttpRequestBuilder.standardHeaders(token: String) {
        contentType(ContentType.Application.Json)
        header(HttpHeaders.Authorization, "Bearer $token")
    }

    /**
     * Any decoding failure yields null instead of an exception, which lets parseError fall back to
     * the status code.
     */
    internal fun <T> decode(serializer: KSerializer<T>, data: String): T? =
        runCatching { json.decodeFromString(serializer, data) }.getOrNull()

    /**
     * Example: 429 with {"error":"daily_limit_free","quota":{...}} gives DailyLimitFree carrying
     * the quota, while 429 with a plain-text body gives RateLimited, and 500 with a plain-text
     * body gives Generic("http_500").
     */
    internal fun parseError(status: Int, body: String): AskError {
        val errBody = decode(AskErrorBodyDto.serializer(), body)
        val code = errBody?.error
        return if (code != null) {
            mapError(code, status, errBody.quota?.toDomain(), errBody.limit)
        } else when (status) {
            401 -> AskError.Unauthorized
            409 -> AskError.InFlight
            429 -> AskError.RateLimited
            503 -> AskError.ServiceBusy
            else -> AskError.Generic("http_$status")
        }
    }

    /**
     * Codes not listed here keep their raw text inside Generic. limit is used only by the two
     * size-related cases.
     */
    internal fun mapError(code: String, status: Int, quota: AskQuota?, limit: Int?): AskError =
        when (code) {
            "question_too_long" -> AskError.QuestionTooLong(limit)
            "scope_too_large" -> AskError.ScopeTooLarge(limit)
            "scope_empty" -> AskError.ScopeEmpty
            "scope_forbidden" -> AskError.ScopeForbidden
            "daily_limit_free" -> AskError.DailyLimitFree(quota)
            "daily_limit_pro" -> AskError.DailyLimitPro(quota)
            "rate_limited" -> AskError.RateLimited
            "in_flight" -> AskError.InFlight
            "ask_disabled" -> AskError.Disabled
            "unauthorized" -> AskError.Unauthorized
            "content_blocked" -> AskError.ContentBlocked
            "timeout" -> AskError.Timeout
            "service_busy" -> AskError.ServiceBusy
            "answer_unavailable" -> AskError.AnswerUnavailable
            "not_found" -> AskError.NotFound
            "invalid_request" -> AskError.InvalidRequest
            else -> AskError.Generic(code)
        }

    /**
     * Thread and message ids are lowercased before sending, and folderIds is copied into a list
     * for serialization. originFolderId is set only for a Folder origin.
     */
    private fun AskRequest.toDto(): AskRequestDto =
        AskRequestDto(
            "ask",
            question = question,
            threadId = threadId.lowercase(),
            messageId = messageId.lowercase(),
            scope = AskScopeDto(range = scope.range.wire, folderIds = scope.folderIds.toList()),
            origin = origin.wire,
            originFolderId = (origin as? AskOrigin.Folder)?.folderId,
            tz = tz,
            locale = locale,
        )

    private companion object {
        // Streamed answers may run up to two minutes, while a quota lookup is given thirty
        // seconds.
        const val REQUEST_TIMEOUT_MS = 120_000L
        const val QUOTA_TIMEOUT_MS = 30_000L
    }
}
