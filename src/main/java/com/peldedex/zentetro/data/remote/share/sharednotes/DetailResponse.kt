package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.share.SharedNoteAccess
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except note defaults to null, so payloads without them still decode, while a payload
 * with no note fails to decode.
 */
@Serializable
internal data class DetailResponse(
    @SerialName("share_id") val shareId: String? = null,
    val access: String? = null,
    val note: NoteDto,
    @SerialName("audio_url") val audioUrl: String? = null,
    val level: String? = null,
    val url: String? = null,
) {
    /**
     * An unrecognised or null access becomes UNKNOWN, but an unrecognised or null level becomes a
     * null accessLevel. A blank title, audio URL or link URL becomes null. Speaker entries whose
     * name is null or blank are dropped, so a label with a name of " " is left out of the map.
     * Insights whose own conversion returns null are skipped.
     */
    fun toDomain(): SharedNoteDetail = SharedNoteDetail(
        shareId = shareId,
        access = when (access) {
            "public" -> SharedNoteAccess.PUBLIC
            "team" -> SharedNoteAccess.TEAM
            "person" -> SharedNoteAccess.PERSON
            "owner" -> SharedNoteAccess.OWNER
            else -> SharedNoteAccess.UNKNOWN
        },
        title = note.title?.takeIf { it.isNotBlank() },
        dateTime = instantOf(note.dateTime),
        durationSeconds = note.duration?.toLong(),
        noteType = note.noteType,
        transcript = note.transcript,
        textContent = note.textContent,
        speakerNames = note.speakerNames.orEmpty()
            .mapNotNull { (label, name) -> name?.takeIf { it.isNotBlank() }?.let { label to it } }
            .toMap(),
        insights = note.insights.orEmpty().mapNotNull { it.toDomain() },
        sharedByName = note.sharedByName,
        audioUrl = audioUrl?.takeIf { it.isNotBlank() },
        accessLevel = when (level) {
            "anyone" -> NoteAccessLevel.ANYONE
            "restricted" -> NoteAccessLevel.RESTRICTED
            "team" -> NoteAccessLevel.TEAM
            else -> null
        },
        linkUrl = url?.takeIf { it.isNotBlank() },
    )
}
