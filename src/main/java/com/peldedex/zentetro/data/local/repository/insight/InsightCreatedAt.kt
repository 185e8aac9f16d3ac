package com.peldedex.zentetro.data.local.repository.insight

import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun parseRemoteCreatedAt(createdAt: String?): LocalDateTime? {
    // Null, empty or whitespace-only input returns null without attempting a parse.
    if (createdAt.isNullOrBlank()) return null
    return try {
        // A date-time without offset or zone is taken as-is.
        LocalDateTime.parse(createdAt)
    } catch (e: IllegalArgumentException) {
        // Fall back to an ISO instant converted to the system time zone
        try {
            // Strings carrying an offset or Z are shifted into the device zone.
            Instant.parse(createdAt).toLocalDateTime(TimeZone.currentSystemDefault())
        } catch (e: IllegalArgumentException) {
            // Unparseable input yields null instead of throwing.
            null
        }
    }
}

// Keeps the local timestamp (never later than now) when the content is unchanged, otherwise uses now
fun stableCreatedAt(
    localContent: String?,
    localCreatedAt: LocalDateTime?,
    remoteContent: String,
    remoteCreatedAt: String?,
    now: LocalDateTime,
): LocalDateTime {
    return when {
        localContent != null && localCreatedAt != null && localContent == remoteContent ->
            if (localCreatedAt > now) now else localCreatedAt
        else -> now
    }
}
