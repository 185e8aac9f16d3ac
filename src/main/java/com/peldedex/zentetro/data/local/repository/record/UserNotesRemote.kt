package com.peldedex.zentetro.data.local.repository.record

/**
 * Writes a recording's user notes to the server; false when the server has no such recording.
 * `UserRecordingsApi.updateUserNotes` has this shape.
 */
fun interface UserNotesRemote {
    /**
     * Keyed by user and device-side recording id; [notes] may be null.
     */
    suspend fun updateUserNotes(userId: String, localRecordingId: Int, notes: String?): Boolean
}
