package com.peldedex.zentetro.domain.repository.local.usage

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import kotlinx.coroutines.flow.Flow

/**
 * Amounts are Doubles, so usage can be counted in fractions.
 */
interface UsageRepository {
    /** Reactive flow of all usage counters. */
    fun observeAllCounters(): Flow<List<UsageCounterState>>

    /** Reactive flow of a single usage counter. */
    fun observeCounter(type: UsageCounterType): Flow<UsageCounterState?>

    /**
     * Returns the current counter state.
     */
    suspend fun getCounter(type: UsageCounterType): UsageCounterState?

    /**
     * Returns true if the user has enough quota for the given operation.
     */
    suspend fun hasAvailableQuota(type: UsageCounterType, amount: Double = 1.0): Boolean

    /**
     * Consumes usage from the counter.
     */
    suspend fun consumeUsage(type: UsageCounterType, amount: Double): Result<UsageCounterState>

    /**
     * Local-only increment for usage that was already consumed server-side.
     */
    suspend fun incrementLocalOnly(type: UsageCounterType, amount: Double)

    /**
     * Fetches all usage counters from the server into the local cache.
     */
    suspend fun syncFromServer(): Result<Unit>

    /**
     * Pushes a single local counter to the server.
     */
    suspend fun pushToServer(type: UsageCounterType): Result<Unit>

    /**
     * Initializes all usage counters for the given tier.
     */
    suspend fun initializeCounters(isPro: Boolean): Result<Unit>

    /**
     * Updates max limits on existing counters when tier changes.
     */
    suspend fun updateTierLimits(isPro: Boolean): Result<Unit>

    /**
     * Ensures local counters match the given tier.
     */
    suspend fun ensureLocalCounters(isPro: Boolean)
}
