package com.peldedex.zentetro.data.remote.auth

import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.AttributeKey

/**
 * Attribute key that flags a request that has already been retried once
 * after a session refresh.
 */
private val AlreadyRetriedKey = AttributeKey<Boolean>("SupabaseAuthRetry.alreadyRetried")

/**
 * Installs an [HttpSend] interceptor on [client] that refreshes the Supabase
 * session and retries once whenever a request to one of the
 * [matchUrlPrefixes] returns HTTP 401.
 *
 * **Scope.** Only requests whose URL starts with a supplied (non-blank)
 * prefix are touched.
 *
 * **Single retry only.** A `HttpRequestBuilder` attribute marks the request
 * once retried; a second 401 after refresh is returned unchanged.
 *
 * **Refresh failures.** When `refreshCurrentSession()` throws or the new
 * access token is blank, the original 401 response is returned unchanged.
 *
 * **Empty-prefix guard.** If no non-blank prefixes are given, nothing is
 * installed and a warning is logged.
 */
@Suppress("TooGenericExceptionCaught")
fun installSupabaseAuthRetry(
    client: HttpClient,
    supabaseClient: SupabaseClient,
    matchUrlPrefixes: List<String>,
): HttpClient {
    // Blank prefixes are dropped, because every URL starts with an empty string and would be
    // matched.
    val activePrefixes = matchUrlPrefixes.filter { it.isNotBlank() }
    if (activePrefixes.isEmpty()) {
        Napier.w(
            "SupabaseAuthRetry: no URL prefixes configured — skipping install. " +
                "This is expected in environments where BuildKonfig.SUPABASE_PROJECT_URL is blank.",
        )
        return client
    }

    // HttpSend interceptors wrap each send, so the retry below reuses the same request builder and
    // its attributes.
    client.plugin(HttpSend).intercept { request ->
        val originalCall = execute(request)
        val initialResponse = originalCall.response

        // The status is checked before the prefix match, so the URL string is only built for 401
        // responses.
        if (initialResponse.status != HttpStatusCode.Unauthorized) return@intercept originalCall

        val urlString = request.url.buildString()
        val shouldIntercept = activePrefixes.any { urlString.startsWith(it) }
        if (!shouldIntercept) return@intercept originalCall

        // The flag is set on this builder just before the retry, so a second 401 on the retried
        // call ends here and refresh runs at most once per request.
        val alreadyRetried = request.attributes.getOrNull(AlreadyRetriedKey) == true
        if (alreadyRetried) {
            Napier.w("SupabaseAuthRetry: second 401 after refresh — giving up. url=$urlString")
            return@intercept originalCall
        }

        // runCatching also catches cancellation, so a cancelled refresh is logged and returns the
        // original 401 response.
        val refreshOk = runCatching { supabaseClient.auth.refreshCurrentSession() }
            .onFailure { Napier.w("SupabaseAuthRetry: refreshCurrentSession failed", it) }
            .isSuccess
        if (!refreshOk) return@intercept originalCall

        val newToken = supabaseClient.auth.currentAccessTokenOrNull()
        // A null or blank token would produce "Bearer " with nothing after it, so the original 401
        // is returned instead.
        if (newToken.isNullOrBlank()) {
            Napier.w("SupabaseAuthRetry: refresh returned no access token, giving up")
            return@intercept originalCall
        }

        Napier.d("SupabaseAuthRetry: 401 on $urlString — refreshed session and retrying once")
        replaceAuthorizationHeader(request, newToken)
        request.attributes.put(AlreadyRetriedKey, true)
        execute(request)
    }
    return client
}

/**
 * Replaces the `Authorization` header with a freshly-built `Bearer <token>`
 * value.
 */
private fun replaceAuthorizationHeader(request: HttpRequestBuilder, token: String) {
    // Removing the header first keeps the stale token out, because append alone would add a second
    // Authorization value.
    request.headers.remove(HttpHeaders.Authorization)
    request.headers.append(HttpHeaders.Authorization, "Bearer $token")
}
