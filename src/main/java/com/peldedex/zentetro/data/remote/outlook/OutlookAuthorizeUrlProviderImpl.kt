/*
 * Obtains an Outlook authorization URL by POSTing to a Supabase Edge Function on behalf of the
 * signed-in user. The provider reads the current access token from the Supabase client and sends
 * it as a bearer header, with a JSON body built by orgBody. It decodes the authorize_url field
 * from a successful reply. A missing session and a non-success status both end in an
 * IllegalStateException thrown by error().
 */
package com.peldedex.zentetro.data.remote.outlook

import com.peldedex.zentetro.BuildKonfig
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Body sent to the mint functions: pass `organization_id` only when present. */
internal fun orgBody(organizationId: String?): JsonObject =
    buildJsonObject { organizationId?.let { put("organization_id", it) } }

/**
 * Real [AuthorizeUrlProvider] that POSTs to the Outlook mint Edge Function, e.g.
 * `{BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/outlook-authorize-url`, with a
 * Supabase user JWT and deserializes `{ "authorize_url": "..." }`.
 */
class OutlookAuthorizeUrlProviderImpl(
    private val httpClient: HttpClient,
    private val supabaseClient: SupabaseClient,
) : AuthorizeUrlProvider {

    private val baseUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1"

    /**
     * ignoreUnknownKeys lets the reply carry extra fields beside authorize_url without failing the
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    override suspend fun buildOutlookAuthorizeUrl(userId: String, organizationId: String?): String {
        // A session must exist before this call, and the check happens before any network request
        // is made.
        val token = supabaseClient.auth.currentAccessTokenOrNull()
            ?: error("Not authenticated — sign in before connecting Outlook.")

        val response = httpClient.post("$baseUrl/outlook-authorize-url") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(orgBody(organizationId))
            // Connecting, socket inactivity and the whole request are each capped at 15 seconds.
            timeout {
                requestTimeoutMillis = 15_000
                connectTimeoutMillis = 15_000
                socketTimeoutMillis = 15_000
            }
        }

        if (!response.status.isSuccess()) {
            // Reading the error body is wrapped so that a failed read logs an empty body instead
            // of replacing the status error below.
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            Napier.e("outlook-authorize-url failed status=${response.status.value} body=$body")
            error("outlook-authorize-url failed (${response.status.value}). Streams A/B may not be deployed yet.")
        }

        // A reply without authorize_url throws a SerializationException rather than returning a
        // blank URL.
        return json.decodeFromString<MintResponse>(response.bodyAsText()).authorizeUrl
    }

    @Serializable
    private data class MintResponse(
        @SerialName("authorize_url") val authorizeUrl: String,
    )
}
