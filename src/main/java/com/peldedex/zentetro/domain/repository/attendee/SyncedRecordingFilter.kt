package com.peldedex.zentetro.domain.repository.attendee

/**
 * Narrows recording ids to synced ones, for callers whose later work needs a synced recording.
 */
interface SyncedRecordingFilter {
    /** Subset of [localRecordingIds] that are synced. */
    suspend fun onlySynced(localRecordingIds: List<Int>): List<Int>
}
