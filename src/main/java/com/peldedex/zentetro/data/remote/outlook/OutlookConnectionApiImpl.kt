/*
 * Manages a user's Outlook integration through Supabase. Reading status is a direct table query
 * for the user's newest Outlook row, and building the authorize URL is handed to the injected
 * provider. Disconnecting POSTs to an edge function using the signed-in session's bearer token,
 * and throws if there is no token or the call fails.
 */
package com.peldedex.zentetro.data.remote.outlook

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.domain.model.outlook.OutlookConnection
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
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
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class OutlookConnectionApiImpl(
    private val supabase: SupabaseClient,
    private val authorizeUrlProvider: AuthorizeUrlProvider,
    private val httpClient: HttpClient,
) : OutlookConnectionApi {

    /**
     * Edge function endpoints are built by appending their names to this base.
     */
    private val baseUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1"

    override suspend fun getCurrent(userId: String): OutlookConnection? =
        supabase
            .from("integration_connections")
            .select(columns = Columns.raw("id, status, external_user_email, last_synced_at")) {
                filter {
                    eq("user_id", userId)
                    eq("provider", "outlook")
                }
                // Sorting newest first and keeping one row means only the latest connection is
                // returned, and `firstOrNull` yields null when the user has none.
                order("created_at", Order.DESCENDING)
                limit(1)
            }
            .decodeList<OutlookConnection>()
            .firstOrNull()

    override suspend fun startConnect(
        userId: String,
        organizationId: String?,
    ): String = authorizeUrlProvider.buildOutlookAuthorizeUrl(
        userId,
        organizationId,
    )

    override suspend fun disconnect(
        userId: String,
        organizationId: String?,
    ) {
        // Fails before any network call when no session token exists.
        val token = supabase.auth.currentAccessTokenOrNull()
            ?: throw IllegalStateException("Not authenticated — sign in before disconnecting Outlook.")
        val response = httpClient.post("$baseUrl/outlook-disconnect") {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(orgBody(organizationId))
            // The 15-second limits apply to this request only.
            timeout {
                requestTimeoutMillis = 15000L
                connectTimeoutMillis = 15000L
                socketTimeoutMillis = 15000L
            }
        }
        if (!response.status.isSuccess()) {
            // A failed body read falls back to an empty string, so the status error is still
            // logged and thrown rather than replaced by the read failure.
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            Napier.e("outlook-disconnect failed status=${response.status.value} body=$body")
            throw IllegalStateException("outlook-disconnect failed (${response.status.value}): $body")
        }
    }
}
