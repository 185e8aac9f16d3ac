/*
 * Calls four Supabase Edge Functions through Ktor to create, disable, enable and resolve share
 * links for recordings, and returns each outcome as a Result instead of throwing. The create,
 * disable and enable calls first read the current session's access token through getJwtToken and
 * send it as a Bearer header with a JSON body. resolveShareLink is a GET with no auth header that
 * puts the token in the path. Every method turns HTTP status codes into typed exceptions inside
 * its own try, so its two catch clauses turn them, and any other throwable, into failures. All
 * error branches share parseError to read the server's error body.
 */
package com.peldedex.zentetro.data.remote.share

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.share.models.CreateShareRequest
import com.peldedex.zentetro.data.remote.share.models.CreateShareResponse
import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse
import com.peldedex.zentetro.data.remote.share.models.ShareErrorResponse
import com.peldedex.zentetro.data.remote.share.models.ShareResolveResponse
import com.peldedex.zentetro.data.remote.share.models.ShareToggleRequest
import com.peldedex.zentetro.data.remote.share.models.ShareToggleResponse
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Implementación del cliente API para operaciones de compartición
 */
class ShareApiImpl(
    private val httpClient: HttpClient,
    private val supabaseClient: SupabaseClient
) : ShareApi {

    // Base URL de las Edge Functions de Supabase
    private val baseUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1"
    /**
     * Used only by parseError. ignoreUnknownKeys lets an error body carry fields that
     * ShareErrorResponse does not declare without the decode failing. Success bodies are decoded
     * by httpClient's own serializer through body<T>(), not by this instance.
     */
    private val json = Json { ignoreUnknownKeys = true }
    
    /**
     * regenerate is sent unchanged in the request body. What it does is decided by the server, not
     * by this method.
     */
    override suspend fun createShareLink(
        recordingId: Long, 
        localRecordingId: Int, 
        regenerate: Boolean
    ): Result<CreateShareResponse> {
        // The ShareException clause comes first so that exceptions of that type reach the caller
        // unchanged. If the Throwable clause came first, it would wrap them as
        // ShareNetworkException.
        return try {
            Napier.d("Creating share link for recordingId: $recordingId, localRecordingId: $localRecordingId, regenerate: $regenerate")
            
            // This runs before any request is built, so a signed-out user gets an authentication
            // failure and no network call is made.
            val jwtToken = getJwtToken()
            val request = CreateShareRequest(recordingId, localRecordingId, regenerate)
            val response = httpClient.post("$baseUrl/share-create") {
                header("Authorization", "Bearer $jwtToken")
                contentType(ContentType.Application.Json)
                setBody(request)
                // Each phase is capped at 30 s (30000 ms). A timeout exception is caught by the
                // Throwable clause and is reported as ShareNetworkException.
                timeout {
                    requestTimeoutMillis = 30000
                    connectTimeoutMillis = 30000
                    socketTimeoutMillis = 30000
                }
            }
            
            // Only 200 counts as success. Any other code, such as 201 or 403, goes to the else
            // branch. For example, a 403 with body {"error":"x"} produces the message "403
            // Forbidden: x".
            when (response.status.value) {
                200 -> {
                    // If this decode fails, the exception reaches the Throwable clause and is
                    // reported as a network error even though the HTTP exchange succeeded.
                    val result = response.body<CreateShareResponse>()
                    Napier.d("Share link created successfully: ${result.url}")
                    Result.success(result)
                }
                400 -> {
                    // The body is read as text before parsing. If it is not valid JSON, parseError
                    // uses its first 200 characters as the message.
                    val error = parseError(response.bodyAsText())
                    Napier.e("Validation error creating share link: ${error.error}")
                    throw ShareValidationException(error.error)
                }
                401 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Authentication error creating share link: ${error.error}")
                    throw ShareAuthenticationException(error.error)
                }
                404 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Recording not found: ${error.error}")
                    throw ShareNotFoundException(error.error)
                }
                500 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Server error creating share link: ${error.error}")
                    throw ShareServerException(error.error)
                }
                else -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Unknown error creating share link: ${response.status}, ${error.error}")
                    throw ShareUnknownException("${response.status}: ${error.error}")
                }
            }
        } catch (e: ShareException) {
            // Typed failures thrown by the status branches or getJwtToken are returned as they
            // are.
            Result.failure(e)
        } catch (e: Throwable) {
            Napier.e("Network error creating share link", e)
            // The original throwable is kept as the cause. If it has no message, the text reads
            // "Network error: null".
            Result.failure(ShareNetworkException("Network error: ${e.message}", e))
        }
    }
    
    /**
     * Uses the same auth, body and timeout steps as createShareLink against share-disable. It
     * sends only the two ids, with no regenerate flag.
     */
    override suspend fun disableShareLink(recordingId: Long, localRecordingId: Int): Result<ShareToggleResponse> {
        return try {
            Napier.d("Disabling share link for recordingId: $recordingId, localRecordingId: $localRecordingId")
            
            val jwtToken = getJwtToken()
            val request = ShareToggleRequest(recordingId, localRecordingId)
            // Disable and enable send the same ShareToggleRequest. Only the endpoint path decides
            // which action the server takes.
            val response = httpClient.post("$baseUrl/share-disable") {
                header("Authorization", "Bearer $jwtToken")
                contentType(ContentType.Application.Json)
                setBody(request)
                timeout {
                    requestTimeoutMillis = 30000
                    connectTimeoutMillis = 30000
                    socketTimeoutMillis = 30000
                }
            }
           
            // The status mapping is the same as in createShareLink. Only the success type and the
            // log text differ.
            when (response.status.value) {
                200 -> {
                    val result = response.body<ShareToggleResponse>()
                    Napier.d("Share link disabled successfully: ${result.message}")
                    Result.success(result)
                }
                400 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Validation error disabling share link: ${error.error}")
                    throw ShareValidationException(error.error)
                }
                401 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Authentication error disabling share link: ${error.error}")
                    throw ShareAuthenticationException(error.error)
                }
                404 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Share link not found: ${error.error}")
                    throw ShareNotFoundException(error.error)
                }
                500 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Server error disabling share link: ${error.error}")
                    throw ShareServerException(error.error)
                }
                else -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Unknown error disabling share link: ${response.status}, ${error.error}")
                    throw ShareUnknownException("${response.status}: ${error.error}")
                }
            }
        } catch (e: ShareException) {
            Result.failure(e)
        } catch (e: Throwable) {
            Napier.e("Network error disabling share link", e)
            Result.failure(ShareNetworkException("Network error: ${e.message}", e))
        }
    }
    
    /**
     * Mirrors disableShareLink but posts to share-enable. The success body is decoded as
     * EnableShareResponse, whose url is logged.
     */
    override suspend fun enableShareLink(recordingId: Long, localRecordingId: Int): Result<EnableShareResponse> {
        return try {
            Napier.d("Enabling share link for recordingId: $recordingId, localRecordingId: $localRecordingId")
            
            val jwtToken = getJwtToken()
            val request = ShareToggleRequest(recordingId, localRecordingId)
            val response = httpClient.post("$baseUrl/share-enable") {
                header("Authorization", "Bearer $jwtToken")
                contentType(ContentType.Application.Json)
                setBody(request)
                timeout {
                    requestTimeoutMillis = 30000
                    connectTimeoutMillis = 30000
                    socketTimeoutMillis = 30000
                }
            }
           
            // Any status other than 200 follows the same exception mapping as the other owner
            // operations.
            when (response.status.value) {
                200 -> {
                    val result = response.body<EnableShareResponse>()
                    Napier.d("Share link enabled successfully: ${result.url}")
                    Result.success(result)
                }
                400 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Validation error enabling share link: ${error.error}")
                    throw ShareValidationException(error.error)
                }
                401 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Authentication error enabling share link: ${error.error}")
                    throw ShareAuthenticationException(error.error)
                }
                404 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Share link not found: ${error.error}")
                    throw ShareNotFoundException(error.error)
                }
                500 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Server error enabling share link: ${error.error}")
                    throw ShareServerException(error.error)
                }
                else -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Unknown error enabling share link: ${response.status}, ${error.error}")
                    throw ShareUnknownException("${response.status}: ${error.error}")
                }
            }
        } catch (e: ShareException) {
            Result.failure(e)
        } catch (e: Throwable) {
            Napier.e("Network error enabling share link", e)
            Result.failure(ShareNetworkException("Network error: ${e.message}", e))
        }
    }

    /**
     * No JWT is fetched, so this call works without a signed-in session. Whoever holds the token
     * can resolve it.
     */
    override suspend fun resolveShareLink(token: String): Result<ShareResolveResponse> {
        return try {
            // Only the first 10 characters of the token are logged. A shorter token is logged in
            // full, because take(10) returns the whole string.
            Napier.d("Resolving share link for token: ${token.take(10)}...")
            
            // The token is placed directly as the last path segment of the share-resolve URL.
            val response = httpClient.get("$baseUrl/share-resolve/$token") {
                timeout {
                    requestTimeoutMillis = 30000
                    connectTimeoutMillis = 30000
                    socketTimeoutMillis = 30000
                }
            }
            
            // Unlike the owner operations, there is no 401 branch here. An authentication status
            // falls to else and becomes ShareUnknownException.
            when (response.status.value) {
                200 -> {
                    val result = response.body<ShareResolveResponse>()
                    // recording.id is read from the decoded body only for this log line.
                    Napier.d("Share link resolved successfully for recording: ${result.recording.id}")
                    Result.success(result)
                }
                // A 400 means the server rejected the token's form, as distinct from a 404 for a
                // token it could not resolve.
                400 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Validation error resolving share link: ${error.error}")
                    throw ShareValidationException(error.error)
                }
                404 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Share link not found or disabled: ${error.error}")
                    throw ShareNotFoundException(error.error)
                }
                500 -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Server error resolving share link: ${error.error}")
                    throw ShareServerException(error.error)
                }
                else -> {
                    val error = parseError(response.bodyAsText())
                    Napier.e("Unknown error resolving share link: ${response.status}, ${error.error}")
                    throw ShareUnknownException("${response.status}: ${error.error}")
                }
            }
        } catch (e: ShareException) {
            Result.failure(e)
        } catch (e: Throwable) {
            Napier.e("Network error resolving share link", e)
            Result.failure(ShareNetworkException("Network error: ${e.message}", e))
        }
    }
    
    /**
     * This is a non-suspending read of whatever session the auth plugin holds at the moment. It
     * never blocks on the network, and it throws instead of returning null so callers cannot send
     * an empty Bearer header.
     */
    private fun getJwtToken(): String {
        val jwt = supabaseClient.auth.currentAccessTokenOrNull()
        ?: throw ShareAuthenticationException("JWT token is not available. User might not be logged in.")
        return jwt
    }
    
    /**
     * This never throws for a malformed body. Every error branch can therefore build its exception
     * message from the result without its own try.
     */
    private fun parseError(responseBody: String): ShareErrorResponse {
        return try {
            // The body is decoded with the local json instance, so extra keys are ignored but
            // required fields must be present.
            json.decodeFromString<ShareErrorResponse>(responseBody)
        } catch (e: Exception) {
            // The whole raw body is logged at warn level, while the returned message is cut to its
            // first 200 characters.
            Napier.w("Failed to parse error response: $responseBody", e)
            // For example, a 1000-character HTML error page yields a ShareErrorResponse holding
            // only its first 200 characters.
            ShareErrorResponse(responseBody.take(200))
        }
    }
}
