/*
 * Describes a user recording as a kotlinx serializable record whose JSON keys are the snake_case
 * names in @SerialName.
 */
package com.peldedex.zentetro.domain.model.user

import com.peldedex.zentetro.domain.model.NoteType
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and noteType have defaults, so only those keys may be missing when decoding; noteType
 * then takes the audio type's string.
 */
@Serializable
data class UserRecordingIdentity(
    @SerialName("id")
    val id: Long? = null,
    @SerialName("local_recording_id")
    val localRecordingId: Int?,
    @SerialName("file_name")
    val fileName: String?,
    @SerialName("date_time")
    val dateTime: LocalDateTime?,
    @SerialName("duration")
    val duration: Int?,
    @SerialName("note_type")
    @Serializable(with = NullTolerantNoteTypeSerializer::class)
    val noteType: String = NoteType.AUDIO.type
)
