package com.peldedex.zentetro.data.remote.organization

import kotlin.time.Instant

// Falls back to the epoch when the value is missing, blank or unparseable.
internal fun parseInstant(value: String?): Instant {
    return runCatching {
        // Missing or blank input yields the epoch rather than throwing, so callers never see a
        // parse failure.
        if (!value.isNullOrBlank()) Instant.parse(value) else Instant.fromEpochMilliseconds(0)
    }.getOrElse {
        // Malformed strings also map to the epoch, making it indistinguishable from a missing
        // value.
        Instant.fromEpochMilliseconds(0)
    }
}
