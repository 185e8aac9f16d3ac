package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.share.NoteAccessRequest
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One note of the `shared-notes` `list` action. */
@Serializable
data class ListItemDto(
    @SerialName("share_id") val shareId: String,
    val title: String? = null,
    @SerialName("shared_by_name") val sharedByName: String = "",
    @SerialName("shared_at") val sharedAt: String,
    @SerialName("date_time") val dateTime: String? = null,
    val duration: Double? = null,
    val viewed: Boolean = false,
) {
    /**
     * sharedAt is required, so an unreadable time becomes the epoch. Duration is cut toward zero
     * to whole seconds, so 90.9 gives 90.
     */
    fun toDomain(): SharedWithMeNote = SharedWithMeNote(
        shareId = shareId,
        title = title,
        sharedByName = sharedByName,
        sharedAt = instantOf(sharedAt) ?: Instant.fromEpochMilliseconds(0),
        dateTime = instantOf(dateTime),
        durationSeconds = duration?.toLong(),
        viewed = viewed,
    )
}

/** The access object of the `access` and `set_access` actions. */
@Serializable
data class AccessResponse(
    val level: String,
    @SerialName("team_available") val teamAvailable: Boolean = false,
    val url: String? = null,
) {
    /** An unknown level reads as restricted, the narrowest. */
    fun toDomain(): NoteAccess = NoteAccess(
        level = when (level) {
            "anyone" -> NoteAccessLevel.ANYONE
            "team" -> NoteAccessLevel.TEAM
            else -> NoteAccessLevel.RESTRICTED
        },
        teamAvailable = teamAvailable,
        url = url,
    )
}

/** A pending request for access, from the `list_requests` action. */
@Serializable
data class AccessRequestDto(
    val id: String,
    val email: String,
    val message: String? = null,
    @SerialName("created_at") val createdAt: String,
) {
    /**
     * An unreadable creation time becomes the epoch, so such a request would rank as the oldest in
     * a time ordering.
     */
    fun toDomain(): NoteAccessRequest = NoteAccessRequest(
        id = id,
        email = email,
        message = message,
        createdAt = instantOf(createdAt) ?: Instant.fromEpochMilliseconds(0),
    )
}
