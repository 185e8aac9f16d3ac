package com.peldedex.zentetro.presentation.utils

import io.github.aakira.napier.Napier

/**
 * Single source of truth for what is safe to show in a snackbar.
 *
 * Technical internals (API responses, worker URLs (*.workers.dev), database/HTTP error text,
 * exception/stack text) must never reach the UI. Route every suspect `e.message`
 * that is about to become a snackbar through [sanitizeForSnack].
 *
 * Messages that match none of the [DANGER_MARKERS] pass through unchanged.
 */

// Markers that indicate an internal/technical string that must not be shown to the user.
private val DANGER_MARKERS = listOf(
    "http://", "https://", ".workers.dev", ".supabase.co", ".cloudfront.net",
    "supabase", "postgrest", "postgres", "rpc", "exception", "stack", "traceback",
    "errcode", "status code", "401", "403", "404", "409", "422", "500", "502", "503",
    "bearer ", "token ", "secret", "service_role"
)

/**
 * Return [raw] unless it looks like an internal technical error (matches any [DANGER_MARKERS]), in
 * which case log the raw cause and return [genericFallback].
 */
fun sanitizeForSnack(tag: String, raw: String, genericFallback: String): String {
    val lower = raw.lowercase()
    // Matching is plain substring search, so short markers like "rpc", "401" or "500" also catch
    // ordinary words or numbers, e.g. "Saved 500 notes" falls back.
    val looksDangerous = DANGER_MARKERS.any { lower.contains(it) }
    return if (looksDangerous) {
        // The full raw text still goes to the log, so suppressed causes stay diagnosable.
        Napier.e("[$tag] api/sdk error suppressed from snackbar: $raw")
        genericFallback
    } else raw
}
