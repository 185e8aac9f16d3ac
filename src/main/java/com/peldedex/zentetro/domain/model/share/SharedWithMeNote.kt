/*
 * Summarizes one note shared with the user; sharedAt is always set, while dateTime and duration
 * may be null.
 */
package com.peldedex.zentetro.domain.model.share

import kotlin.time.Instant

data class SharedWithMeNote(
    val shareId: String,
    val title: String?,
    val sharedByName: String,
    val sharedAt: Instant,
    val dateTime: Instant?,
    val durationSeconds: Long?,
    val viewed: Boolean
)
