/*
 * Fetches a Google OAuth consent URL by posting to a Supabase Edge Function with the signed-in
 * user's access token. The method reads the session token, sends the body built by orgBody, and
 * decodes the JSON reply into MintResponse. A missing session or a non-success status ends in an
 * IllegalStateException from error().
 */
package com.peldedex.zentetro.data.remote.google

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.outlook.orgBody
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Live implementation of [GoogleAuthorizeUrlProvider]. Sends the user's JWT to
 * `google-authorize-url` and unwraps `{ authorize_url }`.
 */
class GoogleAuthorizeUrlProviderImpl(
    private val httpClient: HttpClient,
    private val supabaseClient: SupabaseClient,
) : GoogleAuthorizeUrlProvider {

    /**
     * Edge Functions are served under /functions/v1 of the project URL, so each call appends a
     * function name.
     */
    private val baseUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1"

    /**
     * Unknown keys are ignored, so the reply only needs authorize_url to decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    override suspend fun buildGoogleAuthorizeUrl(
        userId: String,
        organizationId: String?,
    ): String {
        // With no session, error() throws IllegalStateException before any request is sent.
        val token = supabaseClient.auth.currentAccessTokenOrNull()
            ?: error("Not authenticated — sign in before connecting Google Calendar.")

        val response = httpClient.post("$baseUrl/google-authorize-url") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(orgBody(organizationId))
            timeout {
                // The request, connect and socket limits are each 15 seconds.
                requestTimeoutMillis = 15_000; connectTimeoutMillis = 15_000; socketTimeoutMillis = 15_000
            }
        }

        if (response.status.isSuccess()) {
            val body = response.bodyAsText()
            val parsed = json.decodeFromString<MintResponse>(body)
            return parsed.authorizeUrl
        }
        // If reading the error body fails, an empty string is used so the log and throw still
        // happen.
        val body = runCatching { response.bodyAsText() }.getOrNull().orEmpty()
        Napier.e("google-authorize-url failed status=${response.status.value} body=$body")
        error(
            "google-authorize-url failed (${response.status.value}). " +
                "Backend may not be deployed yet."
        )
    }

    /**
     * Maps the snake_case authorize_url key to authorizeUrl.
     */
    @Serializable
    private data class MintResponse(
        @SerialName("authorize_url") val authorizeUrl: String,
    )
}
