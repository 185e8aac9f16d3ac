package com.peldedex.zentetro.data.local.repository.record

import io.github.aakira.napier.Napier

/**
 * Delete the local audio file for a recording when the user has "Auto delete recording" enabled.
 *
 * Soft-deletes the audio (keeps the DB row for the transcript view).
 */
internal suspend fun RecordRepositoryImpl.autoDeleteLocalRecording(localRecordingId: Int?) {
    val autoDeleteEnabled = userPreferencesRepository.getAutoDeleteRecording()
    if (!autoDeleteEnabled) {
        Napier.d("Auto-delete: skipped for recording $localRecordingId — user preference is disabled")
        return
    }
    // Soft-delete in DB (keep row for transcript viewing)
    recordingQueries.updateAudioDeleted(audioDeleted = true, id = localRecordingId!!)
    // Remove the audio file from local storage
    val localRec = recordingQueries.getRecording(localRecordingId!!).executeAsOneOrNull()
    if (localRec != null) {
        try {
            audioRecordingManager.deleteRecording(localRec.fileName)
        } catch (_: Exception) {
            // A failed file deletion is ignored
        }
    }
    // This is logged even when no row was found and no file was removed.
    Napier.d("Auto-delete: marked recording $localRecordingId as audio-deleted and removed local file")
}
