package com.peldedex.zentetro.domain.repository.local.setting

import kotlinx.coroutines.flow.Flow

/**
 * Mixes suspend and plain setters, and Flow getters with synchronous ones; callers must know which
 * reads update reactively and which return a single snapshot.
 */
interface SettingsRepository {
    suspend fun saveAppTheme(theme: Int)
    fun getAppTheme(): Flow<Int?>

    // Speichern: Sortieroption (als Ordinal/Int)
    fun saveSortOption(sortOptionOrdinal: Int)
    // Laden: Sortieroption (als Ordinal/Int)
    fun getSortOption(): Flow<Int?>

    // Speichern: Zeitstempel einbeziehen Option
    fun saveIncludeTimestamp(value: Boolean)
    // Laden: Zeitstempel einbeziehen Option
    fun getIncludeTimestamp(): Flow<Boolean>

    // Methode zum Löschen aller Einstellungen
    fun clearAll()

    fun saveUsername(value: String)
    fun getUsername(): Flow<String?>

    fun saveDefaultLanguage(languageCode: String)
    fun getDefaultLanguage(): Flow<String>

    fun saveUserId(userId: String)
    /**
     * Synchronous snapshot rather than a Flow, so it can be read outside a coroutine, and the
     * value is not pushed when it changes.
     */
    fun getUserId(): String

    /** User owning the local data. */
    fun saveLocalDataOwnerId(userId: String)
    /**
     * Kept apart from the user id, so the signed-in user can be compared with the owner of local
     * data before that data is used.
     */
    fun getLocalDataOwnerId(): String

    /**
     * Stored in seconds, whereas the first-open and winback timestamps below take a Long with no
     * unit in the name; check the unit before comparing them.
     */
    fun saveLastSuccessfulRecordingSyncEpochSeconds(epochSeconds: Long)
    fun getLastSuccessfulRecordingSyncEpochSeconds(): Long

    /** Remote recordings pull cursor as an ISO timestamp; null when none is stored. */
    fun getRecordingsPullCursor(): String?

    fun saveRecordingsPullCursor(iso: String)

    /**
     * After this, getRecordingsPullCursor returns null, so the next pull has no stored cursor.
     */
    fun clearRecordingsPullCursor()

    /** User id for which the partial marker backfill has finished. */
    fun getPartialMarkerBackfillUserId(): String?

    fun savePartialMarkerBackfillUserId(userId: String)

    /**
     * Returns a Long rather than a nullable value, so an unset time must be told apart by the
     * value the implementation returns.
     */
    fun saveFirstAppOpenTime(timestamp: Long)
    fun getFirstAppOpenTime(): Long

    fun saveLastWinbackOfferShownTime(timestamp: Long)
    fun getLastWinbackOfferShownTime(): Long

    fun saveLaunchAtLogin(value: Boolean)
    fun getLaunchAtLogin(): Flow<Boolean>

    fun saveShowMenuBarIcon(value: Boolean)
    fun getShowMenuBarIcon(): Flow<Boolean>

    fun saveMeetingDetectionEnabled(value: Boolean)
    fun getMeetingDetectionEnabled(): Flow<Boolean>

    fun saveLaunchAtLoginFirstRunDone(value: Boolean)
    fun getLaunchAtLoginFirstRunDone(): Flow<Boolean>

    fun saveCompanyGroupingEnabled(value: Boolean)
    fun getCompanyGroupingEnabled(): Flow<Boolean>

    /** True once the user has made a company-grouping decision. */
    fun saveCompanyGroupingDecided(value: Boolean)
    fun getCompanyGroupingDecided(): Flow<Boolean>

    fun saveCalendarPromptDismissed(value: Boolean)
    fun getCalendarPromptDismissed(): Flow<Boolean>

    fun saveShareSheetCalendarCardDismissed(value: Boolean)
    fun getShareSheetCalendarCardDismissed(): Flow<Boolean>
}
