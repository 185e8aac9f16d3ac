package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.Registration
import database.RecordingQueries

/**
 * Creates the local `recordings` row for an audio file, or reuses the row that
 * already exists for it. Allocates the local id and adopts any unsent note draft.
 */
class LocalRecordingRegistrar(
    database: ZenteTroDatabase,
    private val idCoordinator: RecordingIdCoordinator,
    private val drafts: NoteDraftRepository,
) {
    private val recordingQueries = database.recordingQueries

    suspend fun register(
        fileName: String,
        meta: LocalAudioMeta,
        userId: String,
        remoteMaxHint: Int,
        placeholderDisplayName: String,
    ): Registration? {
        // An existing row for this file name always wins, even one of a second or less, so repeat
        // calls return the same id with isNew false.
        recordingQueries.getRecordingIdByFileName(fileName).executeAsOneOrNull()?.let {
            return Registration(it.toInt(), isNew = false)
        }
        // Recordings of one second or less are not registered.
        if (meta.durationSeconds <= 1.0) return null
        // The id is allocated only after the existing-row and duration checks, so a reused or
        // skipped file uses no id.
        val localId = idCoordinator.allocateDeviceRecordingId(userId, remoteMaxHint).toInt()
        // Adopt the unsent note draft if there is one, else fall back to the placeholder name.
        val draft = drafts.draftFor(fileName)
        val registration = DraftRegistration.of(draft, placeholderDisplayName)
        recordingQueries.insertRecording(
            id = localId,
            file_name = fileName,
            display_name = registration.displayName,
            duration = meta.durationSeconds,
            date_time = meta.dateTime,
            audio_waveform_json = null,
            transcript_status = TranscriptStatus.UPLOADING.status,
            uploaded_at = 0L,
            audio_asset_kind = "audio",
            cloud_file_path = null,
            duration_ms = 0L,
            is_timestamp_fallback = false,
            selected_languages = null,
            language_codes = null,
            soft_delete = false,
            user_notes = registration.userNotes,
            user_id = null,
        )
        // The draft is attached only after the insert, so it never points at a row that does not
        // exist.
        if (draft != null) {
            drafts.attachRecording(fileName, localId)
        }
        return Registration(localId, isNew = true)
    }
}
