package com.peldedex.zentetro.data.remote

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.domain.model.user.UserRestorableSettings
import com.peldedex.zentetro.domain.model.user.UserStats

/**
 * Remote access to the user's stats and settings.
 */
sealed interface UserStatsApi {
    suspend fun getUserStats(userId: String): UserStats?

    /**
     * Returns null when no model id is set for the user, so callers need their own fallback.
     */
    suspend fun fetchModelId(userId: String): String?

    suspend fun incrementRecordingsCount(userId: String)
    /**
     * Decrement and increment are separate calls, so a failed request between them leaves the
     * stored count off by one.
     */
    suspend fun decrementRecordingsCount(userId: String)
    suspend fun updateTokensConsumed(userId: String, tokens: Usage)
    suspend fun updateProductId(userId: String, productId: String?)
    suspend fun updateRecordingsCount(userId: String, count: Int)
    /**
     * Leaving userAppPreference null creates the row without an app preference.
     */
    suspend fun createInitialUserStats(userId: String, userAppPreference: String? = null)
    suspend fun updateLastSeenAppVersion(userId: String, appVersion: String)
    /**
     * A null lastAppOpenTimestamp passes no open time with the streak values.
     */
    suspend fun updateStreakData(userId: String, currentStreak: Int, longestStreak: Int, lastAppOpenTimestamp: Long?)

    /** Read all restorable user settings. */
    suspend fun getRestorableSettings(userId: String): UserRestorableSettings?

    /** Update the audio auto-delete preference. */
    suspend fun updateAutoDeleteAudio(userId: String, enabled: Boolean)

    /** Update the persona. */
    suspend fun updateUserPersona(userId: String, persona: String)

    /** Update the app preference JSON. */
    suspend fun updateUserAppPreference(userId: String, preferenceJson: String)

    /** Update the speaker detection preference. */
    suspend fun updateSpeakerDetection(userId: String, enabled: Boolean)

    /** Update the multilingual translation preference. */
    suspend fun updateMultilingualTranslation(userId: String, enabled: Boolean)
}
