package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.NoteType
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
        // calls return the same id with created false.
        recordingQueries.getRecordingIdByFileName(fileName).executeAsOneOrNull()?.let {
            return Registration(it.toInt(), created = false)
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
            fileName = fileName,
            displayName = registration.displayName,
            duration = meta.durationSeconds,
            dateTime = meta.dateTime,
            transcript = null,
            transcriptionStatus = TranscriptStatus.UPLOADING.status,
            retryCount = 0L,
            noteType = NoteType.AUDIO.type,
            textContent = null,
            transcriptionProgress = 0L,
            shareLinkExists = false,
            remoteId = null,
            speakerNames = null,
            speakerNamesPendingSync = false,
            userNotes = registration.userNotes,
            userNotesEditedAt = null,
        )
        // The draft is attached only after the insert, so it never points at a row that does not
        // exist.
        if (draft != null) {
            drafts.attachRecording(fileName, localId)
        }
        return Registration(localId, created = true)
    }
}
