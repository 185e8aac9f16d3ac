/*
 * Reads and changes a user's Google Calendar link, held as rows in the integration_connections
 * table reached through the Supabase client. Lookup queries that table directly, connecting only
 * asks the authorize-URL provider for a URL, and disconnecting posts to a Supabase edge function
 * with the caller's access token. Disconnecting needs a signed-in session and reports failure by
 * throwing, not by a return value.
 */
package com.peldedex.zentetro.data.remote.google

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.outlook.orgBody
import com.peldedex.zentetro.domain.model.google.GoogleCalendarConnection
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi

import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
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

class GoogleCalendarConnectionApiImpl(
    private val supabase: SupabaseClient,
    private val authorizeUrlProvider: GoogleAuthorizeUrlProvider,
    private val httpClient: HttpClient,
) : GoogleCalendarConnectionApi {

    /**
     * The disconnect request goes to this prefix plus /google-disconnect, a function hosted on the
     * same Supabase project.
     */
    private val baseUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1"

    override suspend fun getCurrent(userId: String): GoogleCalendarConnection? =
        supabase.from("integration_connections")
            .select(Columns.raw("id, status, external_user_email, last_synced_at")) {
                filter {
                    eq("user_id", userId)
                    eq("provider", "google")
                }
                // Newest first with a limit of one, so when a user has several Google rows only
                // the latest is returned; with no rows the result is null.
                order("created_at", Order.DESCENDING)
                limit(1)
            }
            .decodeList<GoogleCalendarConnection>()
            .firstOrNull()

    override suspend fun startConnect(userId: String, organizationId: String?): String =
        authorizeUrlProvider.buildGoogleAuthorizeUrl(userId = userId, organizationId = organizationId)

    override suspend fun disconnect(userId: String, organizationId: String?) {
        // With no session token this throws IllegalStateException before any request is sent.
        val token = supabase.auth.currentAccessTokenOrNull()
            ?: error("Not authenticated — sign in before disconnecting Google Calendar.")
        val response = httpClient.post("$baseUrl/google-disconnect") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(orgBody(organizationId))
            // Each of the three timeouts is 15 seconds and applies to this request only.
            timeout {
                requestTimeoutMillis = 15_000
                connectTimeoutMillis = 15_000
                socketTimeoutMillis = 15_000
            }
        }
        if (!response.status.isSuccess()) {
            // Reading the error body can itself fail; falling back to an empty string keeps the
            // log line and thrown message intact.
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            Napier.e("google-disconnect failed status=${response.status.value} body=$body")
            error("google-disconnect failed (${response.status.value}): $body")
        }
    }
}
