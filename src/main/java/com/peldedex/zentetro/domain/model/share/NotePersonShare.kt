/*
 * Immutable per-email share record; when omitted, role defaults to "viewer", joined to false, and
 * viewedAt to null.
 */
package com.peldedex.zentetro.domain.model.share

import kotlin.time.Instant

data class NotePersonShare(
    val id: String,
    val email: String,
    val createdAt: Instant,
    val lastSentAt: Instant?,
    val firstViewedAt: Instant?,
    val role: String = "viewer",
    val joined: Boolean = false,
    val viewedAt: Instant? = null,
)
