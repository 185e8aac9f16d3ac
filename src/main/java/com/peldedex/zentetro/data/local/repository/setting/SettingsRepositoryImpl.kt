/*
 * Maps each app setting onto a fixed string key in PreferenceManager, so every setting is a save
 * and get pair that must use the same key string. Flag and text settings are read back as Flows.
 * User ids, timestamps, the sync time and the pull cursor are read once and returned directly.
 * Renaming a key string leaves any value already stored under the old key unread. clearAll passes
 * the wipe of stored values to the manager.
 */
package com.peldedex.zentetro.data.local.repository.setting

import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepositoryImpl(
    private val preferenceManager: PreferenceManager
) : SettingsRepository {

    /**
     * This is the only setter declared suspend, so callers must invoke it from a coroutine or
     * another suspend function.
     */
    override suspend fun saveAppTheme(theme: Int) {
        preferenceManager.setInt("app_theme_key", theme)
    }

    /**
     * The element type is nullable and no default is applied here, so collectors must handle a
     * null theme themselves.
     */
    override fun getAppTheme(): Flow<Int?> {
        return preferenceManager.getInt("app_theme_key")
    }

    /**
     * Stored as a plain Int with no range check, so getSortOption can emit any integer saved
     * earlier, and the caller must map it back to an option.
     */
    override fun saveSortOption(sortOptionOrdinal: Int) {
        preferenceManager.setInt("recording_sort_option_key", sortOptionOrdinal)
    }

    override fun getSortOption(): Flow<Int?> {
        return preferenceManager.getInt("recording_sort_option_key")
    }

    override fun saveIncludeTimestamp(value: Boolean) {
        preferenceManager.setBoolean("include_timestamp_key", value)
    }

    override fun getIncludeTimestamp(): Flow<Boolean> {
        // Emits false while nothing has been saved under this key.
        return preferenceManager.getBoolean("include_timestamp_key", false)
    }

    override fun clearAll() {
        preferenceManager.clearPreferences()
    }

    override fun saveUsername(value: String) {
        preferenceManager.setString("username_key", value)
    }

    override fun getUsername(): Flow<String?> {
        return preferenceManager.getString("username_key")
    }

    override fun saveDefaultLanguage(languageCode: String) {
        preferenceManager.setString("app_default_language_key", languageCode)
    }

    /**
     * orEmpty turns a missing value into "", so collectors cannot tell an unset language from an
     * empty one. getUsername, by contrast, keeps the null.
     */
    override fun getDefaultLanguage(): Flow<String> {
        return preferenceManager.getString("app_default_language_key")
            .map { it.orEmpty() }
    }
    
    override fun saveUserId(userId: String) {
        preferenceManager.setString("user_id", userId)
    }

    /**
     * Returns a String directly rather than a Flow, so it can be called outside a coroutine and
     * does not update when the value changes.
     */
    override fun getUserId(): String {
        return preferenceManager.getNonFlowString("user_id")
    }

    /**
     * Kept under its own key, separate from "user_id", so the owner of local data can differ from
     * the current user id.
     */
    override fun saveLocalDataOwnerId(userId: String) {
        preferenceManager.setString("local_data_owner_user_id", userId)
    }

    override fun getLocalDataOwnerId(): String {
        return preferenceManager.getNonFlowString("local_data_owner_user_id")
    }
    
    override fun saveLastSuccessfulRecordingSyncEpochSeconds(epochSeconds: Long) {
        preferenceManager.setLong("last_successful_recording_sync_epoch_seconds", epochSeconds)
    }
    
    override fun getLastSuccessfulRecordingSyncEpochSeconds(): Long {
        // Returns 0L when no sync was ever saved, so an epoch value of 0 reads as "never synced".
        return preferenceManager.getLong("last_successful_recording_sync_epoch_seconds", 0L)
    }

    /**
     * A blank stored cursor counts as missing. For example, a saved "   " fails isNotBlank, so the
     * method returns null, the same as if no cursor had been written.
     */
    override fun getRecordingsPullCursor(): String? =
        preferenceManager
            .getStringOrNull("last_recordings_pull_cursor_iso")
            ?.takeIf { it.isNotBlank() }

    override fun saveRecordingsPullCursor(iso: String) {
        preferenceManager.setString(
            "last_recordings_pull_cursor_iso",
            iso
        )
    }

    /**
     * Removes the key rather than writing an empty string. The blank check in
     * getRecordingsPullCursor would also map "" to null.
     */
    override fun clearRecordingsPullCursor() {
        preferenceManager.remove("last_recordings_pull_cursor_iso")
    }

    /**
     * Uses the same rule as the pull cursor, so a blank stored id reads as null.
     */
    override fun getPartialMarkerBackfillUserId(): String? =
        preferenceManager
            .getStringOrNull("partial_marker_backfill_user_id")
            ?.takeIf { it.isNotBlank() }

    override fun savePartialMarkerBackfillUserId(userId: String) {
        preferenceManager.setString(
            "partial_marker_backfill_user_id",
            userId
        )
    }

    override fun saveFirstAppOpenTime(timestamp: Long) {
        preferenceManager.setLong("first_app_open_time_key", timestamp)
    }
    
    override fun getFirstAppOpenTime(): Long {
        // A result of 0L means no first-open time has been saved yet.
        return preferenceManager.getLong("first_app_open_time_key", 0L)
    }

    override fun saveLastWinbackOfferShownTime(timestamp: Long) {
        preferenceManager.setLong("last_winback_offer_shown_time_key", timestamp)
    }
    
    override fun getLastWinbackOfferShownTime(): Long {
        return preferenceManager.getLong("last_winback_offer_shown_time_key", 0L)
    }

    override fun saveLaunchAtLogin(value: Boolean) {
        preferenceManager.setBoolean("launch_at_login", value)
    }

    override fun getLaunchAtLogin(): Flow<Boolean> {
        return preferenceManager.getBoolean("launch_at_login", false)
    }

    override fun saveShowMenuBarIcon(value: Boolean) {
        preferenceManager.setBoolean("show_menu_bar_icon", value)
    }

    override fun getShowMenuBarIcon(): Flow<Boolean> {
        // Defaults to true, unlike most flags here, which default to false; meeting detection also
        // defaults to true.
        return preferenceManager.getBoolean("show_menu_bar_icon", true)
    }

    override fun saveMeetingDetectionEnabled(value: Boolean) {
        preferenceManager.setBoolean("meeting_detection_enabled", value)
    }

    override fun getMeetingDetectionEnabled(): Flow<Boolean> {
        return preferenceManager.getBoolean("meeting_detection_enabled", true)
    }

    override fun saveLaunchAtLoginFirstRunDone(value: Boolean) {
        preferenceManager.setBoolean("launch_at_login_first_run_done", value)
    }

    override fun getLaunchAtLoginFirstRunDone(): Flow<Boolean> {
        return preferenceManager.getBoolean("launch_at_login_first_run_done", false)
    }

    override fun saveCompanyGroupingEnabled(value: Boolean) {
        preferenceManager.setBoolean("company_grouping_enabled", value)
    }

    override fun getCompanyGroupingEnabled(): Flow<Boolean> {
        return preferenceManager.getBoolean("company_grouping_enabled", false)
    }

    override fun saveCompanyGroupingDecided(value: Boolean) {
        preferenceManager.setBoolean("company_grouping_decided", value)
    }

    /**
     * This flag is separate from the enabled flag. Enabled false with decided false means no
     * choice was saved, while enabled false with decided true means grouping was turned off.
     */
    override fun getCompanyGroupingDecided(): Flow<Boolean> {
        return preferenceManager.getBoolean("company_grouping_decided", false)
    }

    override fun saveCalendarPromptDismissed(value: Boolean) {
        preferenceManager.setBoolean("calendar_prompt_dismissed", value)
    }

    override fun getCalendarPromptDismissed(): Flow<Boolean> {
        return preferenceManager.getBoolean("calendar_prompt_dismissed", false)
    }

    override fun saveShareSheetCalendarCardDismissed(value: Boolean) {
        preferenceManager.setBoolean("share_sheet_calendar_card_dismissed", value)
    }

    override fun getShareSheetCalendarCardDismissed(): Flow<Boolean> {
        // Emits false until a dismissal is saved under this key.
        return preferenceManager.getBoolean("share_sheet_calendar_card_dismissed", false)
    }
}
