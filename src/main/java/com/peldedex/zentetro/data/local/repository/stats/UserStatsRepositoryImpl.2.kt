/*
 * Builds a user's stats summary from a remote API response, the local recordings table and streak
 * values kept in user preferences, and writes it to a local stats cache that callers observe as a
 * flow. Each refresh goes through fetchAndCacheStats, which sets the cache's loading flag around
 * the work and rethrows failures so the public methods can return them as a failed Result. Streaks
 * live in preferences: updateAppOpenStreak restores from the server when no last-open time is
 * stored, moves the streak forward or resets it by calendar day, then pushes the values back with
 * syncStreakToRemote. All suspending work switches to the injected dispatcher.
 */
package com.peldedex.zentetro.data.local.repository.stats

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.utils.mapToOneOrNull
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.user.UserStatsData
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import database.RecordingQueries
import database.UserStatsCacheQueries
import io.github.aakira.napier.Napier
import kotlin.math.abs
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * The dispatcher defaults to Dispatchers.Default. Every suspending method and the observed flow's
 * mapping run on it, so an injected dispatcher controls where database, preference and API calls
 * execute.
 */
class UserStatsRepositoryImpl(
    private val zenteTroDatabase: ZenteTroDatabase,
    private val userStatsApi: UserStatsApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : UserStatsRepository {

    private val recordingQueries = zenteTroDatabase.recordingQueries
    private val userStatsCacheQueries = zenteTroDatabase.userStatsCacheQueries
    private val backgroundScope = CoroutineScope(defaultDispatcher + SupervisorJob())

    // ==================== PUBLIC API METHODS ====================

    override suspend fun getUserStatsData(): Result<UserStatsData> = withContext(defaultDispatcher) {
        // Any exception that fetchAndCacheStats rethrows, including the not-logged-in case,
        // becomes a failed Result instead of reaching the caller.
        runCatching {
            fetchAndCacheStats()
        }
    }

    /**
     * Emits null until a cache row exists. distinctUntilChanged works on the raw cache row, so the
     * lastUpdated written on every save makes each refresh emit, even when the stats are unchanged.
     */
    override fun observeUserStatsData(): Flow<UserStatsData?> {
        // asFlow runs getStats again after each notified write, so writes made by setLoadingState
        // also re-query and can emit a new row.
        return userStatsCacheQueries.getStats()
            .asFlow()
            .mapToOneOrNull(defaultDispatcher)
            .distinctUntilChanged()
            .map { cache ->
                cache?.toUserStatsData()
            }
    }

    // ==================== HELPER METHODS ====================

    private suspend fun fetchAndCacheStats(): UserStatsData = withContext(defaultDispatcher) {
        // The catch clears the loading flag and logs before rethrowing, so a failed fetch never
        // leaves the cache marked as loading.
        try {
            // Set loading state
            setLoadingState(true)

            // Get user ID
            val userId = getUserIdUseCase(Unit).getOrNull()
                ?: throw Exception("User not logged in")

            // Fetch from API
            val apiResponse = userStatsApi.getUserStats(userId)

            // Calculate Time Saved from local recordings
            val allRecordings = recordingQueries.getAllRecordings().executeAsList()
            // An empty recordings list sums to 0. Example: recordings of 600 s and 1200 s give
            // 1800 s, and 1800 * 3 / 3600.0 = 1.5 hours saved.
            val totalDurationSeconds = allRecordings.sumOf { it.duration }
            // Recorded seconds count three times over, converted to hours
            val timeSavedHours = totalDurationSeconds * 3 / 3600.0

            // Completion tokens consumed by AI requests
            val completionTokensConsumed = apiResponse?.completionTokensConsumed ?: 0

            // Calculate content metrics from completion tokens
            val wordsGeneratedByAI = (completionTokensConsumed * 0.75).toInt()
            // When the API returns null, the token count is 0, so both values are 0. Integer
            // division drops partial pages: 1100 tokens give 825 words, and 825 / 250 gives 3
            // pages.
            val novelPagesEquivalent = wordsGeneratedByAI / 250

            // Average recording length in minutes (computed but not used)
            if (allRecordings.isNotEmpty()) {
                val averageRecordingMinutes = totalDurationSeconds / allRecordings.size / 60.0
            }

            // Calculate streak metrics
            val currentStreak = userPreferencesRepository.getCurrentStreak()
            // Streak values are read from preferences as they stand. This method does not
            // recompute them, so they reflect the last updateAppOpenStreak or restoreFromRemote
            // call.
            val longestStreak = userPreferencesRepository.getLongestStreak()
            val lastAppOpenTimestamp = userPreferencesRepository.getLastAppOpenDate()
            val lastAppOpenDate = lastAppOpenTimestamp?.let {
                // The stored epoch milliseconds are shown as local date-time in the device's
                // current time zone. When nothing is stored, the value stays null.
                Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault())
            }

            // Get "Member Since" date from the earliest recording (oldest recording)
            val memberSinceDate = allRecordings.minByOrNull { it.dateTime }?.dateTime
            // memberSince is null when there are no recordings. The earliest local dateTime is
            // turned into epoch milliseconds using the device's current zone, so the stored value
            // changes if that zone changes.
            val memberSinceTimestamp = memberSinceDate?.toInstant(TimeZone.currentSystemDefault())?.toEpochMilliseconds()

            // Create stats data
            val statsData = UserStatsData(
                timeSavedHours = timeSavedHours,
                totalRecordingDuration = totalDurationSeconds,
                totalRecordings = allRecordings.size,
                currentStreak = currentStreak,
                longestStreak = longestStreak,
                lastAppOpenDate = lastAppOpenDate,
                totalInsightsGenerated = 0,
                wordsGeneratedByAI = wordsGeneratedByAI,
                novelPagesEquivalent = novelPagesEquivalent,
                insightTypeBreakdown = emptyMap(),
                memberSince = memberSinceDate
            )

            // Save to local cache
            saveStatsToCache(statsData, lastAppOpenTimestamp = lastAppOpenTimestamp, memberSinceTimestamp = memberSinceTimestamp)

            // The loading flag is cleared only after the save. saveStatsToCache swallows its own
            // errors, so a failed cache write still returns the computed stats.
            setLoadingState(false)
            Napier.d("Stats fetched and cached successfully")

            return@withContext statsData
        } catch (e: Exception) {
            Napier.e("Failed to fetch and cache stats: ${e.message}", e)
            setLoadingState(false)
            // Rethrowing lets getUserStatsData and refreshStats turn the failure into a failed
            // Result.
            throw e
        }
    }

    /**
     * Errors are logged and swallowed here, so a failed cache write never fails the refresh. Int
     * fields are widened to Long for the cache columns, and lastUpdated is stamped with the
     * current time on every save.
     */
    private suspend fun saveStatsToCache(
        statsData: UserStatsData,
        lastAppOpenTimestamp: Long?,
        memberSinceTimestamp: Long?
    ) = withContext(defaultDispatcher) {
        try {
            userStatsCacheQueries.insertOrUpdateStats(
                timeSavedHours = statsData.timeSavedHours,
                totalRecordingDuration = statsData.totalRecordingDuration,
                totalRecordings = statsData.totalRecordings.toLong(),
                currentStreak = statsData.currentStreak.toLong(),
                longestStreak = statsData.longestStreak.toLong(),
                lastAppOpenTimestamp = lastAppOpenTimestamp,
                totalInsightsGenerated = statsData.totalInsightsGenerated.toLong(),
                wordsGeneratedByAI = statsData.wordsGeneratedByAI.toLong(),
                novelPagesEquivalent = statsData.novelPagesEquivalent.toLong(),
                memberSinceTimestamp = memberSinceTimestamp,
                lastUpdated = Clock.System.now().toEpochMilliseconds(),
                isLoading = false
            )
        } catch (e: Exception) {
            Napier.e("Failed to save stats to cache: ${e.message}", e)
        }
    }

    /**
     * Any error while setting the flag is ignored, so toggling the loading state can never fail a
     * fetch on its own.
     */
    private suspend fun setLoadingState(isLoading: Boolean) = withContext(defaultDispatcher) {
        try {
            userStatsCacheQueries.setLoadingState(isLoading)
        } catch (e: Exception) {
            // Ignore errors setting loading state
        }
    }

    /**
     * Does the same work as getUserStatsData but discards the stats, reporting only success or
     * failure.
     */
    override suspend fun refreshStats(): Result<Unit> = withContext(defaultDispatcher) {
        runCatching {
            fetchAndCacheStats()
            Unit
        }
    }

    /**
     * A missing user or a null settings response ends the block early. The result is still a
     * success, and nothing in preferences changes.
     */
    override suspend fun restoreFromRemote(): Result<Unit> = withContext(defaultDispatcher) {
        runCatching {
            // Get user ID
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@runCatching

            // Fetch settings from server
            val restorableSettings = userStatsApi.getRestorableSettings(userId) ?: return@runCatching

            // Restore settings
            userPreferencesRepository.setSpeakerDetectionEnabled(restorableSettings.speakerDetectionEnabled)
            userPreferencesRepository.setMultilingualTranslationEnabled(restorableSettings.multilingualTranslationEnabled)
            userPreferencesRepository.setAutoDeleteRecording(restorableSettings.autoDeleteAudio)
            // The auto-delete prompt is marked as shown only when the restored setting turns
            // auto-delete on. Turning it off leaves the prompt flag untouched.
            if (restorableSettings.autoDeleteAudio) {
                userPreferencesRepository.setAutoDeletePromptShown()
            }

            // Reconcile streak data
            val serverLastAppOpenDate = restorableSettings.lastAppOpenTimestamp
            // The server's streak wins only when its last-open time is strictly later, or when
            // nothing is stored locally. Example: server 1000 and local 900 restore; if both are
            // 1000, the local values are kept.
            val localLastAppOpenDate = userPreferencesRepository.getLastAppOpenDate()

            // If server has a more recent last app open, restore streak data
            if (serverLastAppOpenDate != null &&
                (localLastAppOpenDate == null || serverLastAppOpenDate > localLastAppOpenDate)
            ) {
                // If the server sends a newer last-open time but a null current streak, only the
                // date is copied.
                restorableSettings.currentStreak?.let {
                    userPreferencesRepository.setCurrentStreak(it)
                }
                userPreferencesRepository.setLastAppOpenDate(serverLastAppOpenDate)
            }

            // Always sync longest streak (take max)
            val serverLongestStreak = restorableSettings.longestStreak ?: 0
            val localLongestStreak = userPreferencesRepository.getLongestStreak()
            // The longest streak only grows. A null value from the server counts as 0, so it can
            // never lower the local value.
            if (serverLongestStreak > localLongestStreak) {
                userPreferencesRepository.setLongestStreak(serverLongestStreak)
            }


            Napier.d("Restored user settings and streak from server")
        }
    }

    /**
     * runCatching wraps withContext, so exceptions from the restore step come back as a failed
     * Result.
     */
    override suspend fun updateAppOpenStreak(): Result<Unit> = runCatching {
        withContext(defaultDispatcher) {
            val currentInstant = Clock.System.now()
            val today = currentInstant.toLocalDateTime(TimeZone.currentSystemDefault()).date

            // Check if first open of this install session
            val lastOpenTimestamp = userPreferencesRepository.getLastAppOpenDate()
            // With no stored last-open time and no user, the block returns before anything is
            // written. The streak is not started and nothing is synced.
            if (lastOpenTimestamp == null) {
                // Without a user there is nothing to restore or update
                val userId = getUserIdUseCase(Unit).getOrNull() ?: return@withContext

                // Restore from remote first to get the latest state; if that fails nothing is
                // written, so the server's streak is not overwritten
                restoreFromRemote().getOrThrow()
            }

            // The value is read again because restoreFromRemote may just have written the server's
            // last-open time.
            val lastOpenDate = userPreferencesRepository.getLastAppOpenDate()?.let {
                Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault()).date
            }

            when {
                // First app open
                lastOpenDate == null -> {
                    // This branch runs only when no last-open time exists even after a restore.
                    // The longest streak is raised to 1 only if it is below 1.
                    userPreferencesRepository.setCurrentStreak(1)
                    if (userPreferencesRepository.getLongestStreak() < 1) {
                        userPreferencesRepository.setLongestStreak(1)
                    }
                    Napier.d("First app open, streak initialized to 1")
                }
                // Same day - don't increment
                today == lastOpenDate -> {
                    Napier.d("App opened today already, streak unchanged")
                }
                // One day apart - increment streak
                abs(today.toEpochDays() - lastOpenDate.toEpochDays()) == 1L -> {
                    val currentStreak = userPreferencesRepository.getCurrentStreak() + 1
                    userPreferencesRepository.setCurrentStreak(currentStreak)
                    val longestStreak = userPreferencesRepository.getLongestStreak()
                    if (currentStreak > longestStreak) {
                        userPreferencesRepository.setLongestStreak(currentStreak)
                    }
                    Napier.d("Streak incremented to $currentStreak")
                }
                // More than 1 day apart - reset streak
                else -> {
                    // A broken streak resets only the current count; the longest streak keeps its
                    // value.
                    userPreferencesRepository.setCurrentStreak(1)
                    Napier.d("Streak broken, reset to 1")
                }
            }

            // Update last app open date
            userPreferencesRepository.setLastAppOpenDate(currentInstant.toEpochMilliseconds())

            // The sync returns its own Result, which is not checked here, so a failed upload does
            // not fail updateAppOpenStreak.
            syncStreakToRemote()
        }
    }

    /**
     * The local values are sent as they are. With no user, no API call is made and the result is
     * still a success.
     */
    override suspend fun syncStreakToRemote(): Result<Unit> = withContext(defaultDispatcher) {
        runCatching {
            // Get user ID
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@runCatching

            val currentStreak = userPreferencesRepository.getCurrentStreak()
            val longestStreak = userPreferencesRepository.getLongestStreak()
            val lastAppOpenTimestamp = userPreferencesRepository.getLastAppOpenDate()

            userStatsApi.updateStreakData(
                userId = userId,
                currentStreak = currentStreak,
                longestStreak = longestStreak,
                lastAppOpenTimestamp = lastAppOpenTimestamp
            )

            Napier.d("Synced streak to remote: current=$currentStreak, longest=$longestStreak")
        }
    }
}
