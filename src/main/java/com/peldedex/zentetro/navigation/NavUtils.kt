package com.peldedex.zentetro.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import cafe.adriel.voyager.navigator.Navigator
import io.github.aakira.napier.Napier
import io.ktor.http.Url
import kotlin.time.Instant

/**
 * Compose-scoped accessor for the currently active [Navigator]. Holds null
 * until a navigator is provided via [ProvideAppNavigator].
 */
val LocalAppNavigator = staticCompositionLocalOf<Navigator?> { null }

/** Helper to wrap navigation in CompositionLocal provider */
@Composable
fun ProvideAppNavigator(navigator: Navigator, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppNavigator provides navigator) {
        content()
    }
}

/**
 * Extracts the authorization code from an OAuth callback deeplink URL.
 *
 * @param url Full callback URL
 * @return Authorization code if found, null otherwise
 */
fun extractCodeFromUrl(url: String): String? {
    val parsedUrl = Url(url)
    return parsedUrl.parameters["code"]
}

/**
 * Returns a human-readable error from an OAuth callback deeplink, or null
 * if the URL doesn't carry an auth error.
 *
 * Only `login-callback://...?error=...&error_description=...` URLs are
 * inspected; the description is preferred over the bare error code.
 *
 * Returns null when the URL is unrelated to auth or carries a `code`
 * so the caller can fall through to the normal success path.
 */
fun extractAuthErrorFromUrl(url: String): String? {
    if (!url.startsWith("login-callback://")) return null
    // Malformed URLs that Url cannot parse are treated as carrying no error.
    val params = runCatching { Url(url).parameters }.getOrNull() ?: return null
    // Successful flows carry a `code` — let the caller route to the
    // exchange step instead of erroring out here.
    if (params["code"] != null) return null
    // Blank values are skipped, so an empty error_description falls back to error, and both blank
    // yields null.
    return params["error_description"]?.takeIf { it.isNotBlank() }
        ?: params["error"]?.takeIf { it.isNotBlank() }
}

/** Extracts the id from parrotnotes://nudge/<id>. */
fun extractNudgeIdFromUri(uri: String): String? = extractIdForHost(uri, "nudge")

/**
 * Extracts the share_id from a public-share deeplink:
 *   parrotnotes://shared/<share_id>
 *
 * Returns null if the URL isn't a shared-note deeplink, OR the id contains
 * characters other than letters, digits and '-'.
 */
fun extractSharedNoteShareId(uri: String): String? {
    val raw = extractIdForHost(uri, "shared") ?: return null
    // isLetterOrDigit also accepts non-ASCII letters and digits.
    return raw.takeIf { id -> id.all { it.isLetterOrDigit() || it == '-' } }
}

/**
 * Parses the deep-link format:
 *
 *   parrotnotes://nudge/<id>?action=start&account_id=<uuid>&ends_at=<iso8601>&grace_sec=60
 *
 * Returns null when the URL isn't a nudge deep link at all or isn't
 * asking for a `start` action. Unknown params are ignored.
 */
fun parseNudgeStartDeeplink(uri: String): NudgeStartParams? {
    val nudgeId = extractIdForHost(uri, "nudge") ?: return null
    val params = parseQueryString(uri)
    val action = params["action"]?.lowercase()
    // The action check ignores case, so action=START is accepted; a missing action returns null.
    if (action != "start") return null
    val accountId = params["account_id"]?.takeIf { it.isNotBlank() }
    val endsAt = params["ends_at"]?.takeIf { it.isNotBlank() }
    // A missing or unparsable grace_sec falls back to 60; out-of-range values are clamped to
    // 0..600 rather than rejected, so grace_sec=9999 yields 600.
    val grace = params["grace_sec"]?.toLongOrNull()?.coerceIn(0L, 600L) ?: 60L
    // A malformed ends_at does not reject the link; it only leaves endsAtEpochMs null.
    val endsAtMs = endsAt?.let { parseIso8601ToEpochMs(it) }
    return NudgeStartParams(
        nudgeId = nudgeId,
        accountId = accountId,
        endsAtEpochMs = endsAtMs,
        graceSeconds = grace,
    )
}

/** Minimal query-string parser. Handles +/%xx decoding but not dup-key arrays. */
private fun parseQueryString(uri: String): Map<String, String> {
    // With no '?' the default "" makes the map empty rather than treating the whole URI as a
    // query.
    val q = uri.substringAfter('?', "")
    if (q.isEmpty()) return emptyMap()
    return q
        .substringBefore('#')
        .split('&')
        .mapNotNull { part ->
            if (part.isBlank()) return@mapNotNull null
            val eq = part.indexOf('=')
            // A bare key with no '=' maps to an empty value; with repeated keys, toMap keeps the
            // last one.
            if (eq < 0) percentDecode(part) to ""
            else percentDecode(part.substring(0, eq)) to percentDecode(part.substring(eq + 1))
        }
        .toMap()
}

private fun percentDecode(s: String): String {
    val out = StringBuilder(s.length)
    var i = 0
    while (i < s.length) {
        val c = s[i]
        when {
            c == '+' -> { out.append(' '); i += 1 }
            // Requires two more characters after '%', so "%4" at the end of the string is kept
            // literally instead of failing on substring.
            c == '%' && i + 2 < s.length -> {
                val hex = s.substring(i + 1, i + 3)
                val v = hex.toIntOrNull(16)
                // Each %xx becomes one char, so multi-byte UTF-8 sequences decode to separate
                // Latin-1 chars rather than one character.
                if (v != null) { out.append(v.toChar()); i += 3 }
                else { out.append(c); i += 1 }
            }
            else -> { out.append(c); i += 1 }
        }
    }
    return out.toString()
}

/**
 * Parses an ISO-8601 timestamp via `kotlin.time.Instant.parse`; logs and
 * returns null when the value can't be parsed.
 */
private fun parseIso8601ToEpochMs(value: String): Long? = try {
    Instant.parse(value).toEpochMilliseconds()
} catch (e: Exception) {
    Napier.e("parseIso8601ToEpochMs failed for '$value': ${e.message}")
    null
}

private val CALENDAR_CONNECT_HOSTS = setOf("google-connect", "outlook-connect")

/**
 * Parse a calendar OAuth-callback deeplink. Returns:
 *   - `true` for `status=success`
 *   - `false` for any other `status` value (including `error` and a missing field)
 *   - `null` when the URI isn't a calendar-connect URI at all.
 */
fun extractCalendarConnectStatus(uri: String): Boolean? {
    val schemeIdx = uri.indexOf("://")
    if (schemeIdx <= 0) return null
    val scheme = uri.substring(0, schemeIdx).lowercase()
    if (scheme != "parrotnotes") return null
    val afterScheme = uri.substring(schemeIdx + 3)
    val hostPart = afterScheme
        .substringBefore('?')
        .substringBefore('/')
        .lowercase()
    // The host is cut at '?' before '/', so both "google-connect?status=..." and
    // "google-connect/cb?..." match.
    if (hostPart !in CALENDAR_CONNECT_HOSTS) return null
    val params = parseQueryString(uri)
    val status = params["status"]?.lowercase()
    // Compared case-insensitively; a missing status gives false, not null.
    return status == "success"
}

/** True when the URI is a `parrotnotes://calendar` deep-link. */
fun isCalendarScreenDeeplink(uri: String): Boolean {
    val schemeIdx = uri.indexOf("://")
    if (schemeIdx <= 0) return false
    val scheme = uri.substring(0, schemeIdx).lowercase()
    if (scheme != "parrotnotes") return false
    val afterScheme = uri.substring(schemeIdx + 3)
    val hostPart = afterScheme
        .substringBefore('?')
        .substringBefore('/')
        .lowercase()
    return hostPart == "calendar"
}

private fun extractIdForHost(uri: String, expectedHost: String): String? {
    val schemeIdx = uri.indexOf("://")
    // A URI without "://", or starting with it, has no scheme and is rejected.
    if (schemeIdx <= 0) return null
    val scheme = uri.substring(0, schemeIdx).lowercase()
    if (scheme != "parrotnotes") return null
    val afterScheme = uri.substring(schemeIdx + 3)
    val firstSlash = afterScheme.indexOf('/')
    val host = if (firstSlash >= 0) afterScheme.substring(0, firstSlash) else afterScheme
    if (host.lowercase() != expectedHost.lowercase()) return null
    val rest = if (firstSlash >= 0) afterScheme.substring(firstSlash + 1) else ""
    val tail = rest.substringBefore('?').substringBefore('#').trim('/')
    return tail.takeIf { it.isNotBlank() }
}
