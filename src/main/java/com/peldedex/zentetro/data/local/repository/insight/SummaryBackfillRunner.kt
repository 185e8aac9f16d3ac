package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.domain.model.user.RecordingInsight
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

// Fetches and inserts summaries chunk by chunk, stopping as soon as the current user no longer
// matches. Returns false if the user changed or any chunk failed.
suspend fun runSummaryBackfill(
    expectedUserId: String,
    chunks: List<List<Long>>,
    currentUserId: suspend () -> String?,
    fetch: suspend (String, List<Long>) -> List<RecordingInsight>,
    insert: (List<RecordingInsight>) -> Unit,
): Boolean {
    var allOk = true
    for (timestampChunk in chunks) {
        currentCoroutineContext().ensureActive()
        if (currentUserId() != expectedUserId) return false
        try {
            val rows = fetch(expectedUserId, timestampChunk)
            currentCoroutineContext().ensureActive()
            // The user is checked again after the fetch returns, so rows fetched for a user who
            // changed mid-request are never inserted.
            if (currentUserId() != expectedUserId) return false
            insert(rows)
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general catch so it stops the loop instead of
            // being logged as a failed chunk.
            throw e
        } catch (e: Exception) {
            Napier.e("Summary backfill chunk failed: ${e.message}")
            // A failed chunk does not stop the loop; later chunks still run and only the result
            // becomes false.
            allOk = false
        }
    }
    return allOk
}
