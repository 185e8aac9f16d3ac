/*
 * Declares local storage of recording insights keyed by local recording id, insight type and an
 * optional target language, where null marks the untranslated insight. Writes return Result and
 * reads return Flows. Further calls cover translations, per-recording sync, summary text keyed by
 * recording and a summary backfill.
 */
package com.peldedex.zentetro.domain.repository.local.insight

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.user.RecordingInsight
import kotlinx.coroutines.flow.Flow

interface InsightRepository {
    // Local operations
    suspend fun insertInsight(
        localRecordingId: Long,
        insightType: InsightType,
        content: String,
        targetLanguage: String? = null
    ): Result<Unit>

    /**
     * The default null targetLanguage addresses the untranslated insight. Pass a language to
     * update a translation instead.
     */
    suspend fun updateInsight(
        localRecordingId: Long,
        insightType: InsightType,
        content: String,
        targetLanguage: String? = null
    ): Result<Unit>

    /**
     * Update the insight only if currently untranslated.
     */
    suspend fun replaceUntranslatedInsight(
        localRecordingId: Long,
        insightType: InsightType,
        content: String
    ): Result<Unit>

    suspend fun deleteInsight(
        localRecordingId: Long,
        insightType: InsightType,
        targetLanguage: String? = null
    ): Result<Unit>

    /**
     * Recording ids here are Long, while observeSummaryHeads keys its map by Int, so callers must
     * convert between them.
     */
    suspend fun getInsightsByRecordingId(localRecordingId: Long): Flow<List<RecordingInsight>>

    suspend fun getInsightByTypeAndRecordingId(
        localRecordingId: Long,
        insightType: InsightType
    ): Flow<RecordingInsight?>

    suspend fun getInsightByTypeAndRecordingIdAndLanguage(
        localRecordingId: Long,
        insightType: InsightType,
        targetLanguage: String? = null
    ): Flow<RecordingInsight?>

    suspend fun getTranslationsByRecordingId(localRecordingId: Long): Flow<List<RecordingInsight>>

    suspend fun syncInsights(localRecordingId: Long)

    /**
     * Emits summary text keyed by recording id.
     */
    fun observeSummaryHeads(): Flow<Map<Int, String>>

    /**
     * Backfills summaries for the given recordings of [expectedUserId].
     * Returns true if it ran to completion, false otherwise.
     */
    suspend fun backfillSummaries(expectedUserId: String, localRecordingIds: List<Long>): Boolean
}
