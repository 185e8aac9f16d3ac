/*
 * Immutable request record: id, email, optional message, and creation time.
 */
package com.peldedex.zentetro.domain.model.share

import kotlin.time.Instant

data class NoteAccessRequest(
    val id: String,
    val email: String,
    val message: String?,
    val createdAt: Instant,
)
