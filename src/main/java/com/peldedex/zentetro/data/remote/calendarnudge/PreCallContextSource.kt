package com.peldedex.zentetro.data.remote.calendarnudge

/**
 * Remote data source for attributed memories of a calendar event.
 *
 * [context] returns the attributed rows; [titles] and [insights] resolve the
 * headline and insight text for the referenced local recordings.
 */
interface PreCallContextSource {
    /**
     * Fetch the attributed rows for [calendarEventId], capped to [limit].
     */
    suspend fun context(calendarEventId: String, limit: Int): List<PreCallContextRow>

    /**
     * Batch-resolve the title for each local recording id.
     */
    suspend fun titles(localRecordingIds: List<Int>): List<RecordingTitleRow>

    /**
     * Batch-fetch the insights for each local recording id, filtered to [types].
     */
    suspend fun insights(localRecordingIds: List<Int>, types: List<String>): List<RecordingInsightRow>
}
