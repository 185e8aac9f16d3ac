package com.peldedex.zentetro.data.remote.share.people

import com.peldedex.zentetro.domain.model.share.NotePersonShare
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A note shared with one person by email, as `share-people` and `shared-notes` return it. */
@Serializable
data class ShareDto(
    val id: String,
    val email: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("last_sent_at") val lastSentAt: String? = null,
    @SerialName("first_viewed_at") val firstViewedAt: String? = null,
    val role: String = "viewer",
    val joined: Boolean = false,
    @SerialName("viewed_at") val viewedAt: String? = null,
) {
    /**
     * createdAt is required, so an unreadable value becomes the epoch instead of failing the
     * conversion; the optional times just become null.
     */
    fun toDomain(): NotePersonShare = NotePersonShare(
        id = id,
        email = email,
        createdAt = instantOrNull(createdAt) ?: Instant.fromEpochMilliseconds(0),
        lastSentAt = lastSentAt?.let(::instantOrNull),
        firstViewedAt = firstViewedAt?.let(::instantOrNull),
        role = role,
        joined = joined,
        viewedAt = viewedAt?.let(::instantOrNull),
    )
}

/** An ISO instant, or a `YYYY-MM-DD HH:MM:SS` time taken as UTC; null when neither parses. */
private fun instantOrNull(value: String): Instant? =
    runCatching { Instant.parse(value) }.getOrNull()
        ?: runCatching { LocalDateTime.parse(value.replace(' ', 'T')).toInstant(TimeZone.UTC) }.getOrNull()
