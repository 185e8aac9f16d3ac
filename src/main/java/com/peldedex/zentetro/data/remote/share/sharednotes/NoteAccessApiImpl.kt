package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.share.NoteAccessRequest
import com.peldedex.zentetro.domain.model.share.NotePersonShare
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
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Ktor client for the "shared-notes" edge function. Every call hits the SAME
 * endpoint ([BuildKonfig.SUPABASE_PROJECT_URL]/functions/v1/shared-notes) with the
 * signed-in user's bearer token; the request body's `action` selects the operation.
 */
class NoteAccessApiImpl(
    private val httpClient: HttpClient,
    private val tokens: AccessTokenProvider,
    private val url: String = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/shared-notes",
) : NoteAccessApi {

    /**
     * One decoder is shared by every request, response and error body. ignoreUnknownKeys lets
     * responses carry fields the DTOs do not declare without failing decoding, and isLenient
     * relaxes JSON syntax checks.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    override suspend fun access(localRecordingId: Int): NoteAccess {
        // The action name appears twice. The copy inside the JSON body is what the function
        // dispatches on. The argument to post only labels logs and exception messages, so keep the
        // two identical.
        val body = post(
            "access",
            json.encodeToString(LocalNoteRequest.serializer(), LocalNoteRequest("access", localRecordingId)),
        )
        // Malformed or mismatched JSON makes decodeFromString throw a serialization exception
        // rather than NoteAccessApiException, so callers can see either kind.
        return json.decodeFromString(AccessResponse.serializer(), body).toDomain()
    }

    override suspend fun setAccess(
        recordingId: Long,
        localRecordingId: Int,
        level: NoteAccessLevel,
    ): NoteAccess {
        // Sends both the server-side recordingId and the local id, with the level translated to
        // its lowercase wire string by wireOf.
        val body = post(
            "set_access",
            json.encodeToString(
                SetAccessRequest.serializer(),
                SetAccessRequest("set_access", recordingId, localRecordingId, wireOf(level)),
            ),
        )
        return json.decodeFromString(AccessResponse.serializer(), body).toDomain()
    }

    override suspend fun listRequests(localRecordingId: Int): List<NoteAccessRequest> {
        val body = post(
            "list_requests",
            json.encodeToString(LocalNoteRequest.serializer(), LocalNoteRequest("list_requests", localRecordingId)),
        )
        // Each wire request maps one-to-one to a domain object. An empty requests array yields an
        // empty list.
        return json.decodeFromString(RequestsResponse.serializer(), body).requests.map { it.toDomain() }
    }

    override suspend fun resolveRequest(requestId: String, grant: Boolean): NotePersonShare? {
        // The boolean becomes a verb on the wire: true sends "grant" and false sends "decline".
        val body = post(
            "resolve_request",
            json.encodeToString(
                ResolveRequest.serializer(),
                ResolveRequest("resolve_request", requestId, if (grant) "grant" else "decline"),
            ),
        )
        // Returns null whenever the response has no share object, instead of throwing.
        return json.decodeFromString(ResolveResponse.serializer(), body).share?.toDomain()
    }

    /**
     * POST [payload] to the Edge Function with the current session token. Returns the
     * raw 2xx body, or throws [NoteAccessApiException] carrying the HTTP status AND the
     * function's parsed `code`.
     */
    private suspend fun post(action: String, payload: String): String {
        // A missing token fails before any network call, using status 401, so callers can treat it
        // like a server-side auth rejection.
        val token = tokens.currentAccessTokenOrNull()
            ?: throw NoteAccessApiException("No session token", 401)

        val response = httpClient.post(url) {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(payload)
            // These per-request limits give 30 seconds each for the whole request, for connecting
            // and for socket inactivity.
            timeout {
                requestTimeoutMillis = 30000L
                connectTimeoutMillis = 30000L
                socketTimeoutMillis = 30000L
            }
        }

        // isSuccess treats only 2xx statuses as success. Any other status, including redirects
        // that reach this point, becomes an exception.
        if (!response.status.isSuccess()) {
            // If reading the error body fails, degrade to an empty body rather than
            // masking the original HTTP error.
            val body = try {
                response.bodyAsText()
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation from being swallowed by the generic
                // catch below.
                throw e
            } catch (e: Exception) {
                Napier.w("NoteAccessApi $action: unreadable error body: ${e.message}")
                ""
            }
            // For example, an error body of {"code":"not_owner"} gives "not_owner", while an empty
            // or non-JSON body gives null.
            val code = errorCode(body)
            Napier.e("NoteAccessApi $action failed: status=${response.status.value} code=$code")
            throw NoteAccessApiException(
                "shared-notes $action failed: ${response.status.value}",
                response.status.value,
                code,
            )
        }
        // The body is read here only on the success path, because the error path above has already
        // thrown.
        return response.bodyAsText()
    }

    /** Best-effort pull of the function's string `code` from an error body. */
    private fun errorCode(body: String): String? {
        // runCatching turns parse failures into null, and the safe cast also turns valid
        // non-object JSON, such as an array, into null.
        val parsed = runCatching { json.parseToJsonElement(body) }.getOrNull() as? JsonObject
        // Only string primitives pass takeIf, so {"code":403} or {"code":null} yields null.
        return (parsed?.get("code") as? JsonPrimitive)?.takeIf { it.isString }?.content
    }

    /**
     * The when is exhaustive without an else branch, so a new NoteAccessLevel constant will not
     * compile until its wire string is added here.
     */
    private fun wireOf(level: NoteAccessLevel): String = when (level) {
        NoteAccessLevel.RESTRICTED -> "restricted"
        NoteAccessLevel.TEAM -> "team"
        NoteAccessLevel.ANYONE -> "anyone"
    }
}
