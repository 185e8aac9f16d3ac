/*
 * Sends people-sharing requests for a recording to a remote function over signed JSON POSTs and
 * maps the replies into domain share models. The send, list and revoke operations each encode a
 * request naming their action, pass it through one shared post helper, and decode the text it
 * returns. The post helper attaches the current access token and turns any non-2xx reply into an
 * exception carrying the HTTP status and the server's string code. Wire status strings map to a
 * status enum, and timestamps parse through a helper that falls back to the epoch.
 */
package com.peldedex.zentetro.data.remote.share.people

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareSendOutcome
import com.peldedex.zentetro.domain.model.share.PersonShareSendResult
import com.peldedex.zentetro.domain.model.share.PersonShareSendStatus

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import kotlin.time.Instant

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Ktor implementation for the `share-people` Edge Function. Signs each request
 * with the bearer access token. The three actions share one POST route
 * distinguished by `action` in the body.
 */
class NotePeopleShareApiImpl(
    private val httpClient: HttpClient,
    private val tokens: AccessTokenProvider,
    private val url: String = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/share-people",
) : NotePeopleShareApi {

    /**
     * Unknown keys are ignored, so extra fields the server adds do not make decoding fail.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    override suspend fun send(
        recordingId: Long,
        localRecordingId: Int,
        emails: List<String>,
    ): PersonShareSendOutcome {
        // The action name is sent inside the JSON body; the separate action argument to post only
        // labels logs and error messages.
        val payload = json.encodeToString(
            SendRequest.serializer(),
            SendRequest("send", recordingId, localRecordingId, emails),
        )
        val body = post(action = "send", payload = payload)
        // Malformed JSON throws a serialization exception here, which is not wrapped in the API
        // exception.
        val parsed = json.decodeFromString(SendResponse.serializer(), body)

        // Each per-address result keeps its share as null when the server sent none for that
        // address.
        val results = parsed.results.map { wire ->
            PersonShareSendResult(
                email = wire.email,
                status = statusOf(wire.status),
                share = wire.share?.toDomain(),
            )
        }
        // The outcome's share list is decoded separately from the per-address results.
        val shares = parsed.shares.map { it.toDomain() }
        return PersonShareSendOutcome(results = results, shares = shares)
    }

    override suspend fun list(localRecordingId: Int): List<NotePersonShare> {
        val payload = json.encodeToString(
            ListRequest.serializer(),
            ListRequest("list", localRecordingId),
        )
        val body = post(action = "list", payload = payload)
        // An empty shares array yields an empty list.
        return json.decodeFromString(ListResponse.serializer(), body).shares.map { it.toDomain() }
    }

    override suspend fun revoke(shareId: String) {
        val payload = json.encodeToString(RevokeRequest.serializer(), RevokeRequest("revoke", shareId))
        // The reply body is discarded; a 2xx status alone counts as success.
        post(action = "revoke", payload = payload)
    }

    /**
     * Signed POST → response body on 2xx. On non-2xx the body is still read here
     * and the server's `code` is parsed into [NotePeopleShareApiException.code].
     */
    private suspend fun post(action: String, payload: String): String {
        // Without a session, this fails as a 401 before any network call is made.
        val accessToken = tokens.currentAccessTokenOrNull()
            ?: throw NotePeopleShareApiException("No session token", 401)

        val statement: HttpStatement = httpClient.preparePost(url) {
            header("Authorization", "Bearer $accessToken")
            contentType(ContentType.Application.Json)
            setBody(payload)
            // These timeouts apply to this request only.
            timeout {
                requestTimeoutMillis = 60_000
                connectTimeoutMillis = 30_000
                socketTimeoutMillis = 60_000
            }
        }

        val response = statement.execute()
        if (response.status.isSuccess()) return response.bodyAsText()

        // Cancellation is rethrown so coroutine cancellation still propagates; any other read
        // failure becomes an empty body, so the code ends up null.
        val body = try {
            response.bodyAsText()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("NotePeopleShareApi $action: unreadable error body: ${e.message}")
            ""
        }
        // A body of {"code":"limit"} yields "limit", while {"code":5} or non-JSON text yields
        // null.
        val code = errorCode(body)
        Napier.e("NotePeopleShareApi $action failed: status=${response.status.value} code=$code")
        throw NotePeopleShareApiException(
            message = "share-people $action failed: ${response.status.value}",
            status = response.status.value,
            code = code,
        )
    }

    /** Pull the server's string `code` out of a non-2xx body, if present. */
    private fun errorCode(body: String): String? =
        (runCatching { json.parseToJsonElement(body) }.getOrNull() as? JsonObject)
            ?.get("code")
            ?.let { it as? JsonPrimitive }
            ?.takeIf { it.isString }
            ?.content

    /**
     * Any status string not listed, including a new one from the server, maps to UNKNOWN instead
     * of throwing.
     */
    private fun statusOf(wire: String): PersonShareSendStatus = when (wire) {
        "sent" -> PersonShareSendStatus.SENT
        "email_failed" -> PersonShareSendStatus.EMAIL_FAILED
        "limit" -> PersonShareSendStatus.LIMIT
        "self" -> PersonShareSendStatus.SELF
        "invalid" -> PersonShareSendStatus.INVALID
        else -> PersonShareSendStatus.UNKNOWN
    }
}

/** ISO-8601 string → Instant; falls back to the epoch when the value can't be parsed. */
fun instantOf(value: String): Instant = try {
    Instant.parse(value)
} catch (e: IllegalArgumentException) {
    Napier.w("NotePeopleShareApi: unreadable timestamp: ${e.message}")
    // An unparseable value such as "abc" returns the instant at 0 milliseconds.
    Instant.fromEpochMilliseconds(0L)
}
