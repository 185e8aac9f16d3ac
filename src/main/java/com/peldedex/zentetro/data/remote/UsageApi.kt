package com.peldedex.zentetro.data.remote

/**
 * Usage API for checking and managing usage limits via Supabase RPCs.
 */
sealed interface UsageApi {
    /**
     * Get all usage counters for a user.
     */
    suspend fun getCounters(userId: String): List<RemoteUsageCounter>

    /**
     * Increment usage for a specific counter type.
     * Returns the first result row, or null if none or on failure.
     */
    suspend fun incrementUsage(
        userId: String, counterType: String, amount: Double
    ): IncrementResult?

    /**
     * Initialize usage counters for a user.
     */
    suspend fun initializeCounters(
        userId: String, isPro: Boolean
    )

    /**
     * Mark a recording as AI-powered.
     */
    suspend fun markRecordingAiPowered(
        userId: String, recordingId: Long
    )

    /**
     * Get recording limits for the current authenticated user.
     * Returns null if none are found or on failure.
     */
    suspend fun getMyRecordingLimits(): RemotePlanLimits?
}
