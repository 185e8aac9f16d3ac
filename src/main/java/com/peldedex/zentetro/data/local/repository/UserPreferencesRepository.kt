package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.data.local.repository.tips.LegacyTutorialKeys
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightPrefs
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.coroutines.FlowSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The user's local preferences and counters, kept in [settings] under fixed keys. Renaming a key
 * loses the value stored under the old one.
 */
@OptIn(ExperimentalSettingsApi::class)
class UserPreferencesRepository(private val settings: FlowSettings) : FavouriteInsightPrefs {

    // ── Profile answers ──
    /** The onboarding answers as JSON, or an empty string when none are stored. */
    override suspend fun getUserAppPreference(): String = settings.getString(USER_APP_PREFERENCE, "")

    /**
     * Stored exactly as given; the JSON is not checked here.
     */
    suspend fun saveUserAppPreference(json: String) = settings.putString(USER_APP_PREFERENCE, json)

    // ── Favourite insights ──
    override suspend fun isMeddicSwapDone(): Boolean = settings.getBoolean(MEDDIC_SWAP_DONE, false)
    /**
     * One-way flags: the setters only ever write true. Only clearUserData resets them.
     */
    override suspend fun setMeddicSwapDone() = settings.putBoolean(MEDDIC_SWAP_DONE, true)
    override suspend fun isFavouritesSeeded(): Boolean = settings.getBoolean(FAVOURITES_SEEDED, false)
    override suspend fun setFavouritesSeeded() = settings.putBoolean(FAVOURITES_SEEDED, true)

    // ── Tutorial ──
    /** Sets the legacy flag the tips migration reads ([LegacyTutorialKeys.AI_CHAT_COMPLETED]). */
    suspend fun setAiChatCompleted() = settings.putBoolean(LegacyTutorialKeys.AI_CHAT_COMPLETED, true)

    // ── Coins ──
    fun coins(): Flow<Int> = settings.getIntFlow(COINS, 0)
    /**
     * Overwrites the balance instead of adding to it, so the caller passes the new total.
     */
    suspend fun setCoins(coins: Int) = settings.putInt(COINS, coins)

    // ── Font size ──
    fun getFontSizeFlow(): Flow<FontSize> =
        settings.getStringFlow(FONT_SIZE, FontSize.LARGE.name).map(FontSize::fromString)
    /**
     * Stored as the raw name and parsed on read with FontSize.fromString; LARGE is used while
     * unset.
     */
    suspend fun setFontSize(name: String) = settings.putString(FONT_SIZE, name)

    // ── Push token ──
    val fcmTokenFlow: Flow<String?> get() = settings.getStringOrNullFlow(FCM_TOKEN)
    suspend fun saveFcmToken(token: String) = settings.putString(FCM_TOKEN, token)
    /**
     * Same key and effect as saveFcmToken.
     */
    suspend fun setFcmToken(token: String) = saveFcmToken(token)

    // ── Recording options ──
    suspend fun getAutoDeleteRecording(): Boolean = settings.getBoolean(AUTO_DELETE_RECORDING, false)
    /**
     * The recording options all read as false until set.
     */
    suspend fun setAutoDeleteRecording(enabled: Boolean) = settings.putBoolean(AUTO_DELETE_RECORDING, enabled)
    suspend fun getAutoDeletePromptShown(): Boolean = settings.getBoolean(AUTO_DELETE_PROMPT_SHOWN, false)
    suspend fun setAutoDeletePromptShown() = settings.putBoolean(AUTO_DELETE_PROMPT_SHOWN, true)
    suspend fun getSpeakerDetectionEnabled(): Boolean = settings.getBoolean(SPEAKER_DETECTION, false)
    suspend fun setSpeakerDetectionEnabled(enabled: Boolean) = settings.putBoolean(SPEAKER_DETECTION, enabled)
    suspend fun getMultilingualTranslationEnabled(): Boolean = settings.getBoolean(MULTILINGUAL, false)
    suspend fun setMultilingualTranslationEnabled(enabled: Boolean) = settings.putBoolean(MULTILINGUAL, enabled)

    /** Null while no source has been picked. */
    suspend fun desktopPrimaryAudioSource(): String? = settings.getStringOrNull(DESKTOP_PRIMARY_SOURCE)
    /**
     * Null removes the key, so the getter returns null again rather than an empty string.
     */
    suspend fun setDesktopPrimaryAudioSource(sourceId: String?) = putOrRemove(DESKTOP_PRIMARY_SOURCE, sourceId)
    suspend fun desktopSecondaryAudioSource(): String? = settings.getStringOrNull(DESKTOP_SECONDARY_SOURCE)
    suspend fun setDesktopSecondaryAudioSource(sourceId: String?) = putOrRemove(DESKTOP_SECONDARY_SOURCE, sourceId)

    // ── Tips and guides ──
    suspend fun recordingTipShown(): Boolean = settings.getBoolean(RECORDING_TIP_SHOWN, false)
    suspend fun setRecordingTipShown() = settings.putBoolean(RECORDING_TIP_SHOWN, true)
    /**
     * Inverted: true until the consent tip is marked shown.
     */
    suspend fun shouldShowRecordingConsentTip(): Boolean = !settings.getBoolean(RECORDING_CONSENT_TIP_SHOWN, false)
    suspend fun setRecordingConsentTipShown() = settings.putBoolean(RECORDING_CONSENT_TIP_SHOWN, true)
    suspend fun guidedRecordingShown(): Boolean = settings.getBoolean(GUIDED_RECORDING_SHOWN, false)
    fun guidedRecordingShownFlow(): Flow<Boolean> = settings.getBooleanFlow(GUIDED_RECORDING_SHOWN, false)
    suspend fun setGuidedRecordingShown() = settings.putBoolean(GUIDED_RECORDING_SHOWN, true)
    fun callRecordingMenuSeen(): Flow<Boolean> = settings.getBooleanFlow(CALL_RECORDING_MENU_SEEN, false)
    suspend fun setCallRecordingMenuSeen() = settings.putBoolean(CALL_RECORDING_MENU_SEEN, true)
    /**
     * Epoch milliseconds.
     */
    suspend fun setCallRecordingGuideFinishedAt(epochMillis: Long) =
        settings.putLong(CALL_RECORDING_GUIDE_FINISHED_AT, epochMillis)
    /**
     * Null until the guide has been finished once.
     */
    suspend fun callRecordingGuideFinishedAt(): Long? = settings.getLongOrNull(CALL_RECORDING_GUIDE_FINISHED_AT)
    suspend fun notesLockHintShownCount(): Int = settings.getInt(NOTES_LOCK_HINT_COUNT, 0)
    /**
     * Read then write: the stored count plus one, so 0 becomes 1 on the first call.
     */
    suspend fun incrementNotesLockHintShownCount() =
        settings.putInt(NOTES_LOCK_HINT_COUNT, notesLockHintShownCount() + 1)

    /**
     * Not in USER_KEYS, so clearUserData keeps it.
     */
    suspend fun saveDesktopReviewUrl(url: String) = settings.putString(DESKTOP_REVIEW_URL, url)
    suspend fun getDesktopReviewUrl(): String? = settings.getStringOrNull(DESKTOP_REVIEW_URL)
    fun inAppReviewShown(): Flow<Boolean> = settings.getBooleanFlow(IN_APP_REVIEW_SHOWN, false)
    suspend fun setInAppReviewShown() = settings.putBoolean(IN_APP_REVIEW_SHOWN, true)

    // ── Streaks ──
    suspend fun getCurrentStreak(): Int = settings.getInt(CURRENT_STREAK, 0)
    fun getCurrentStreakFlow(): Flow<Int> = settings.getIntFlow(CURRENT_STREAK, 0)
    /**
     * Current and longest streak are written independently; nothing here keeps current at or below
     * longest.
     */
    suspend fun setCurrentStreak(streak: Int) = settings.putInt(CURRENT_STREAK, streak)
    suspend fun getLongestStreak(): Int = settings.getInt(LONGEST_STREAK, 0)
    suspend fun setLongestStreak(streak: Int) = settings.putInt(LONGEST_STREAK, streak)

    /** Epoch milliseconds of the last app open, or null before the first. */
    suspend fun getLastAppOpenDate(): Long? = settings.getLongOrNull(LAST_APP_OPEN)
    /**
     * Epoch milliseconds.
     */
    suspend fun setLastAppOpenDate(epochMillis: Long) = settings.putLong(LAST_APP_OPEN, epochMillis)

    /** Forgets everything tied to the signed-in user; device choices (font size, audio sources) stay. */
    suspend fun clearUserData() {
        // Only USER_KEYS are removed. Font size, audio sources, tip, guide, review and lock-hint
        // keys, and the legacy tutorial flag all stay.
        USER_KEYS.forEach { settings.remove(it) }
    }

    private suspend fun putOrRemove(key: String, value: String?) {
        // Null removes the key instead of storing an empty string.
        if (value == null) settings.remove(key) else settings.putString(key, value)
    }

    /**
     * These strings are the storage keys. Changing one orphans the value saved under the old name.
     */
    private companion object {
        const val USER_APP_PREFERENCE = "user_app_preference"
        const val MEDDIC_SWAP_DONE = "favourites_meddic_swap_done"
        const val FAVOURITES_SEEDED = "favourites_seeded"
        const val COINS = "coins"
        const val FONT_SIZE = "font_size"
        const val FCM_TOKEN = "fcm_token"
        const val AUTO_DELETE_RECORDING = "auto_delete_recording"
        const val AUTO_DELETE_PROMPT_SHOWN = "auto_delete_prompt_shown"
        const val SPEAKER_DETECTION = "speaker_detection_enabled"
        const val MULTILINGUAL = "multilingual_translation_enabled"
        const val DESKTOP_PRIMARY_SOURCE = "desktop_primary_audio_source"
        const val DESKTOP_SECONDARY_SOURCE = "desktop_secondary_audio_source"
        const val RECORDING_TIP_SHOWN = "recording_tip_shown"
        const val RECORDING_CONSENT_TIP_SHOWN = "recording_consent_tip_shown"
        const val GUIDED_RECORDING_SHOWN = "guided_recording_shown"
        const val CALL_RECORDING_MENU_SEEN = "call_recording_menu_seen"
        const val CALL_RECORDING_GUIDE_FINISHED_AT = "call_recording_guide_finished_at"
        const val NOTES_LOCK_HINT_COUNT = "notes_lock_hint_shown_count"
        const val DESKTOP_REVIEW_URL = "desktop_review_url"
        const val IN_APP_REVIEW_SHOWN = "in_app_review_shown"
        const val CURRENT_STREAK = "current_streak"
        const val LONGEST_STREAK = "longest_streak"
        const val LAST_APP_OPEN = "last_app_open_date"

        /**
         * A new per-user key must be listed here too, or clearUserData leaves it behind.
         */
        val USER_KEYS = listOf(
            USER_APP_PREFERENCE, MEDDIC_SWAP_DONE, FAVOURITES_SEEDED, COINS, FCM_TOKEN,
            AUTO_DELETE_RECORDING, AUTO_DELETE_PROMPT_SHOWN, SPEAKER_DETECTION, MULTILINGUAL,
            CURRENT_STREAK, LONGEST_STREAK, LAST_APP_OPEN,
        )
    }
}
