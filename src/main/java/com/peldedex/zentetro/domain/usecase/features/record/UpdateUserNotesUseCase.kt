/*
 * Saves a recording's notes through the record repository, then reconciles the local draft store
 * by the outcome. A Synced save removes a draft still marked pending_sync. Any other outcome
 * stores the text locally and queues a later sync. Errors come back as Result.failure, while
 * cancellation is rethrown.
 */
package com.peldedex.zentetro.domain.usecase.features.record

import com.peldedex.zentetro.domain.model.notes.UserNotesSaveOutcome
import com.peldedex.zentetro.domain.model.notes.capUserNotes
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import java.util.concurrent.CancellationException

class UpdateUserNotesUseCase(
    private val recordRepository: RecordRepository,
    private val noteDraftRepository: NoteDraftRepository,
) {
    suspend operator fun invoke(recordingId: Int, text: String): Result<UserNotesSaveOutcome> {
        return try {
            val trimmed = text.trim()
            // Whitespace-only input such as "  " trims to empty and becomes null, which is sent to
            // the repository as the cleared value.
            val normalized = capUserNotes(trimmed).ifBlank { null }

            val outcome = recordRepository.updateUserNotes(recordingId, normalized).getOrThrow()
            // This lookup runs after the update, so a missing recording still yields a failure
            // even though the notes update already ran.
            val fileName = recordRepository.getRecordingMetadata(recordingId).getOrThrow()?.fileName
                ?: error("Recording $recordingId not found")
            if (outcome == UserNotesSaveOutcome.Synced) {
                // The backend now holds the notes, so a queued local draft is obsolete.
                val existing = noteDraftRepository.draftFor(fileName)
                if (existing?.state == "pending_sync") {
                    noteDraftRepository.delete(fileName)
                }
            } else {
                // Cleared notes (null) are stored as an empty string.
                noteDraftRepository.saveNotes(fileName, normalized.orEmpty())
                noteDraftRepository.queuePendingSync(recordingId, fileName)
            }
            Result.success(outcome)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
