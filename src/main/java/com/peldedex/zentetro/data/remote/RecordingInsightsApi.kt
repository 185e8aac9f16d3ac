/*
 * Declares the suspend operations for storing and reading recording insights remotely, each scoped
 * by user id, and most also by local recording id and insight type. Within one type, rows are told
 * apart by target language, where null marks the untranslated row. Single-row reads return a
 * nullable insight, list reads return lists, and hasInsightOfType answers with a nullable Boolean.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.user.RecordingInsight

interface RecordingInsightsApi {
    suspend fun insertInsight(insight: RecordingInsight)
    suspend fun updateInsight(insight: RecordingInsight)
    /**
     * targetLanguage defaults to null, the same value that denotes the untranslated row in the
     * language-specific lookup.
     */
    suspend fun deleteInsight(userId: String, localRecordingId: Long, insightType: String, targetLanguage: String? = null)
    /**
     * Replaces the untranslated row of the given insight type.
     */
    suspend fun replaceUntranslatedInsight(
        userId: String,
        localRecordingId: Long,
        insightType: String,
        content: String,
        createdAtIso: String,
    )
    suspend fun deleteTranslatedInsights(userId: String, localRecordingId: Long, insightType: String)
    suspend fun getInsightsByRecordingId(userId: String, localRecordingId: Long): List<RecordingInsight>
    suspend fun getInsightByTypeAndRecordingId(userId: String, localRecordingId: Long, insightType: String): RecordingInsight?
    /** Exact-language row; null `targetLanguage` = the untranslated row. */
    suspend fun getInsightByTypeAndRecordingIdAndLanguage(userId: String, localRecordingId: Long, insightType: String, targetLanguage: String?): RecordingInsight?
    suspend fun hasInsightOfType(userId: String, insightType: String): Boolean?
    suspend fun getSummariesForRecordings(userId: String, ids: List<Long>): List<RecordingInsight>
}
