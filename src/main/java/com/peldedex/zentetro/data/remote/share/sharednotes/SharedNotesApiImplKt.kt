@file:JvmName("SharedNotesApiImplKt")

package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.data.local.repository.insight.parseRemoteCreatedAt

import io.github.aakira.napier.Napier

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

import kotlin.time.Instant

// Parses a remote timestamp into an Instant in the system time zone; a space
// separator is normalized to 'T'. Returns null for null, blank or unreadable input.
internal fun instantOf(value: String?): Instant? {
    if (value.isNullOrBlank()) return null
    // Example: "2024-01-02 03:04:05" becomes "2024-01-02T03:04:05" before parsing.
    val local = parseRemoteCreatedAt(value.trim().replace(' ', 'T'))
    if (local == null) {
        Napier.w("SharedNotesApi: unreadable timestamp")
    }
    // The parsed value has no offset, so it is read as device-local time; the same input gives
    // different Instants on devices in different zones.
    return local?.toInstant(TimeZone.currentSystemDefault())
}
