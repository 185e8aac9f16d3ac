package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.domain.model.user.PartialMarkerRow
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException

/**
 * Downloads and applies the server's partial markers once per user. Best-effort: any
 * failure is logged and retried on the next sync pass. Returns true when it completed
 * for [userId].
 */
suspend fun runPartialMarkerBackfill(
    userId: String,
    doneForUserId: String?,
    fetch: suspend (String) -> List<PartialMarkerRow>,
    apply: suspend (List<PartialMarkerRow>) -> Unit,
    markDone: (String) -> Unit,
): Boolean {
    // Already done for this user, so nothing is fetched; false means no new run completed, not a
    // failure.
    if (doneForUserId == userId) return false
    return try {
        val rows = fetch(userId)
        apply(rows)
        // Marked done only after apply returns, so a failure in fetch or apply leaves the user
        // pending for the next pass.
        markDone(userId)
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // markDone is skipped on failure, so the next sync pass retries.
        Napier.w("Partial marker backfill failed (retried next sync pass): ${e.message}")
        false
    }
}
