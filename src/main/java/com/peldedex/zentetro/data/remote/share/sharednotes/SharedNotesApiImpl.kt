/*
 * Client for a shared-notes HTTP function in which every call is a POST to one URL, with the
 * operation named by an action field in the JSON body. The list, get and leave operations encode a
 * request, send it through the private post helper, and decode the returned text with the shared
 * Json instance. The post helper attaches the current session token and fixed timeouts, and it
 * returns the body only for 2xx statuses. Any other status becomes a SharedNotesApiException that
 * carries the HTTP status and, when present, a code taken from the error body.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import java.util.concurrent.CancellationException

class SharedNotesApiImpl(
    private val httpClient: HttpClient,
    private val tokens: AccessTokenProvider,
    private val url: String = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/shared-notes",
) : SharedNotesApi {

    /**
     * Unknown keys are ignored, so extra server fields do not break decoding, and defaulted
     * request fields are still written out.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    override suspend fun list(): List<SharedWithMeNote> {
        val body = post("list", json.encodeToString(ActionRequest("list")))
        val response = decode("list") { json.decodeFromString<ListResponse>(body) }
        return response.notes.map { it.toDomain() }
    }

    override suspend fun get(shareId: String): SharedNoteDetail {
        val body = post("get", json.encodeToString(ShareRequest("get", shareId)))
        return decode("get") { json.decodeFromString<DetailResponse>(body) }.toDomain()
    }

    /**
     * Only the status is checked here, and the returned body is discarded.
     */
    override suspend fun leave(shareId: String) {
        post("leave", json.encodeToString(ShareRequest("leave", shareId)))
    }

    // A 2xx response that doesn't match the expected shape is reported as a
    // SharedNotesApiException instead of a raw serialization error.
    private inline fun <T> decode(action: String, block: () -> T): T = try {
        block()
    } catch (e: IllegalArgumentException) {
        throw SharedNotesApiException("shared-notes $action: unreadable response")
    }

    private suspend fun post(action: String, payload: String): String {
        // A missing token fails with status 401 before any request is sent.
        val token = tokens.currentAccessTokenOrNull()
            ?: throw SharedNotesApiException("No session token", 401)
        val response = httpClient.post(url) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(payload)
            timeout {
                requestTimeoutMillis = 60000L
                connectTimeoutMillis = 30000L
                socketTimeoutMillis = 60000L
            }
        }
        if (response.status.isSuccess()) return response.bodyAsText()
        val errorBody = try {
            response.bodyAsText()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("SharedNotesApi $action: unreadable error body: ${e.message}")
            ""
        }
        // An empty or non-JSON body gives a null code.
        val code = errorCode(errorBody)
        Napier.e("SharedNotesApi $action failed: status=${response.status.value} code=$code")
        throw SharedNotesApiException(
            "shared-notes $action failed: ${response.status.value}",
            response.status.value,
            code,
        )
    }

    // Reads the string "code" field from a JSON error body; any parse failure
    // or missing/non-string field yields null.
    private fun errorCode(body: String): String? =
        runCatching { json.parseToJsonElement(body) }
            .getOrNull()
            ?.let { it as? JsonObject }
            ?.get("code")
            ?.let { it as? JsonPrimitive }
            ?.takeIf { it.isString }
            ?.content
}
