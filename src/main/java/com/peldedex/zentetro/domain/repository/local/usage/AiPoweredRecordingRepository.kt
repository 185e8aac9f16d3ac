package com.peldedex.zentetro.domain.repository.local.usage

/**
 * Marks are keyed by recording id together with a period start, so the same recording can be
 * counted again in a later period.
 */
interface AiPoweredRecordingRepository {
    /** True when [recordingId] was marked AI-powered in the period starting at [periodStartEpoch]. */
    suspend fun isRecordingAiPowered(recordingId: Long, periodStartEpoch: Long): Boolean

    /**
     * Marks [recordingId] as AI-powered for the given period.
     */
    suspend fun markRecordingAiPowered(recordingId: Long, periodStart: Long, periodEnd: Long)

    /** Removes marks whose period has ended. */
    suspend fun clearExpired()
}
