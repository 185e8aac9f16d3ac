package com.peldedex.zentetro.data.local.repository.attendee

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.attendee.SyncedRecordingFilter

/** [SyncedRecordingFilter] over the cached attendee rows; the ids are looked up
 *  in chunks of 500. */
class SyncedRecordingFilterImpl(
    private val database: ZenteTroDatabase,
) : SyncedRecordingFilter {

    override suspend fun onlySynced(localRecordingIds: List<Int>): List<Int> {
        // Chunks of 500 keep each query's bound id list bounded; 1,200 ids run as 500, 500 and
        // 200.
        val synced = localRecordingIds.chunked(500)
            .flatMap { ids ->
                database.recordingAttendeeQueries.syncedRecordingIds(ids).executeAsList()
            }
            .toSet()
        // Keeps the caller's order and duplicates; only ids absent from the synced set are
        // removed.
        return localRecordingIds.filter { it in synced }
    }
}
