/*
 * Holds one cached user statistics row; only the two timestamp fields may be null.
 */
package database

/**
 * Property order mirrors the SELECT column order.
 */
data class UserStatsCache (
    val id: Long,
    val timeSavedHours: Double,
    val totalRecordingDuration: Double,
    val totalRecordings: Long,
    val currentStreak: Long,
    val longestStreak: Long,
    val lastAppOpenTimestamp: Long?,
    val totalInsightsGenerated: Long,
    val wordsGeneratedByAI: Long,
    val novelPagesEquivalent: Long,
    val memberSinceTimestamp: Long?,
    val lastUpdated: Long,
    val isLoading: Boolean
)
