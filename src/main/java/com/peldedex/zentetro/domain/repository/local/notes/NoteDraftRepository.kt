/*
 * Declares storage for note drafts keyed by file name. A draft is started with a title and
 * calendar event id, and then gets its notes, title and folder ids saved and its state marked. It
 * can be linked to a recording id, queued for sync and listed back through pendingSync.
 */
package com.peldedex.zentetro.domain.repository.local.notes

import database.NoteDraft

/** Persists in-progress note drafts, keyed by the recording's file name. */
interface NoteDraftRepository {
    suspend fun startDraft(fileName: String, title: String?, titleSource: String?, calendarEventId: String?)
    suspend fun saveNotes(fileName: String, text: String)
    suspend fun saveTitle(fileName: String, title: String?, titleSource: String?)
    suspend fun saveFolderIds(fileName: String, labelIds: List<Long>)
    suspend fun markSaved(fileName: String)
    suspend fun markRecording(fileName: String)
    suspend fun draftFor(fileName: String): NoteDraft?
    suspend fun attachRecording(fileName: String, recordingId: Int)
    suspend fun delete(fileName: String)
    suspend fun deleteForRecording(recordingId: Int)
    suspend fun queuePendingSync(recordingId: Int, fileName: String)
    suspend fun pendingSync(): List<NoteDraft>
}
