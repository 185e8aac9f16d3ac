/*
 * Declares user stats access: a one-shot read and an observable stream that can emit null, plus
 * streak, sync, refresh and restore operations, each reporting its outcome through Result.
 */
package com.peldedex.zentetro.domain.repository.local.stats

import com.peldedex.zentetro.domain.model.user.UserStatsData
import kotlinx.coroutines.flow.Flow

interface UserStatsRepository {
    suspend fun getUserStatsData(): Result<UserStatsData>
    fun observeUserStatsData(): Flow<UserStatsData?>
    suspend fun updateAppOpenStreak(): Result<Unit>
    suspend fun syncStreakToRemote(): Result<Unit>
    suspend fun refreshStats(): Result<Unit>

    /** Restores the stats from the remote side. */
    suspend fun restoreFromRemote(): Result<Unit>
}
