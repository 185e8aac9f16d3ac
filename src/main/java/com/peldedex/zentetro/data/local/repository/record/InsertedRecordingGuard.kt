package com.peldedex.zentetro.data.local.repository.record

import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException

/**
 * After a recording row is inserted server-side, verifies it still has a local row and, if the note
 * was deleted meanwhile, deletes the just-created server row. Reports whether the caller should
 * proceed to the upload — `true` unless the note is gone (delete row, no upload).
 */
internal class InsertedRecordingGuard(
    private val localRowExists: (fileName: String) -> Boolean,
    private val deleteRemoteRow: suspend (userId: String, recordingId: Int) -> Unit,
) {
    suspend fun keepAfterInsert(userId: String, fileName: String, insertedId: Int): Boolean {
        // Note still present locally, so the upload goes ahead.
        if (localRowExists(fileName)) return true
        Napier.w("'$fileName' was deleted while its server row was being created; deleting server row $insertedId, no upload")
        try {
            deleteRemoteRow(userId, insertedId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed remote delete is only logged; the result stays false, so no upload follows
            // and the server row may remain.
            Napier.e("Could not delete the server row of deleted note '$fileName' (id $insertedId): ${e.message}")
        }
        return false
    }
}
