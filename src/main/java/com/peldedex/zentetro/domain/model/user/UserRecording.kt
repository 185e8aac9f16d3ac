/*
 * Carries one user recording or note between the app and a JSON store, mapping each property to a
 * snake_case key through @SerialName. New records start with the UPLOADING status, the AUDIO note
 * type, zero retries and no share link, and the status and note type are read through their own
 * serializers.
 */
package com.peldedex.zentetro.domain.model.user

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Callers must pass fileName, userId, localRecordingId, dateTime, duration and displayName, even
 * as null, because they have no default. transcript is written on every encode, null included,
 * while transcribedSeconds, partialReason and updatedAt are left out whenever they are null. Other
 * defaults follow the Json instance's settings.
 */
@Serializable
data class UserRecording(
    @SerialName("id")
    val id: Long? = null,
    @SerialName("file_name")
    val fileName: String?,
    @SerialName("user_id")
    val userId: String?,
    @SerialName("local_recording_id")
    val localRecordingId: Int?,
    @SerialName("date_time")
    val dateTime: LocalDateTime?,
    @SerialName("duration")
    val duration: Int?,
    @EncodeDefault(EncodeDefault.Mode.ALWAYS)
    @SerialName("transcript")
    val transcript: String? = null,
    @SerialName("display_name")
    val displayName: String?,

    @Serializable(with = NullTolerantTranscriptionStatusSerializer::class)
    @SerialName("transcription_status")
    val transcriptionStatus: String = TranscriptStatus.UPLOADING.status,

    @SerialName("retry_count")
    val retryCount: Int = 0,

    @Serializable(with = NullTolerantNoteTypeSerializer::class)
    @SerialName("note_type")
    val noteType: String = NoteType.AUDIO.type,

    @SerialName("text_content")
    val textContent: String? = null,

    @SerialName("transcription_progress")
    val transcriptionProgress: Int? = null,

    @SerialName("share_link_exists")
    val shareLinkExists: Boolean = false,

    @SerialName("audio_deleted_at")
    val audioDeletedAt: String? = null,

    @SerialName("speaker_names")
    val speakerNames: JsonObject? = null,

    @SerialName("user_notes")
    val userNotes: String? = null,

    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("transcribed_seconds")
    val transcribedSeconds: Int? = null,

    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("partial_reason")
    val partialReason: String? = null,

    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("updated_at")
    val updatedAt: String? = null
)
