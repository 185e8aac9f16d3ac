/*
 * Keeps per-type usage counters in a local SQLDelight table and reconciles them with a remote
 * usage API. Every read comes from the local table, either as one-shot lookups or as Flows that
 * re-emit whenever the table changes. Rows whose stored key is not recognized are dropped during
 * mapping. Local writes happen first; the matching server pushes run on a background IO scope, and
 * their failures are only logged. Server syncs write remote values into the table through upsert,
 * and if server initialization throws, counters are seeded locally with zero usage and a 30-day
 * period.
 */
package com.peldedex.zentetro.data.local.repository.usage

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.peldedex.zentetro.data.remote.UsageApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.usage.TierLimits
import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import database.UsageCounter
import database.UsageCounterQueries
import io.ktor.util.logging.KtorSimpleLogger
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Holds no counter values in memory; each method reads or writes the table through the queries
 * getter, so results follow the table's current contents.
 */
class UsageRepositoryImpl(
    private val database: ZenteTroDatabase,
    private val usageApi: UsageApi,
    private val getUserIdUseCase: GetUserIdUseCase
) : UsageRepository {

    private val logger = KtorSimpleLogger("UsageRepositoryImpl")

    /** Coroutine scope for fire-and-forget server pushes. */
    private val backgroundScope = CoroutineScope(Dispatchers.IO)

    private val queries: UsageCounterQueries
        get() = database.usageCounterQueries

    override fun observeAllCounters(): Flow<List<UsageCounterState>> {
        return queries.getAllUsageCounters()
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map { rows -> rows.mapNotNull { it.toDomain() } }
    }

    /**
     * Emits null while no row exists for the key, and a mapped state once a row appears.
     */
    override fun observeCounter(type: UsageCounterType): Flow<UsageCounterState?> {
        return queries.getUsageCounter(type.key)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .map { row -> row?.toDomain() }
    }

    override suspend fun getCounter(type: UsageCounterType): UsageCounterState? {
        return queries.getUsageCounter(type.key).executeAsOneOrNull()?.toDomain()
    }

    /**
     * A missing counter counts as no quota. The limit is inclusive: with used 8.0 and limit 10.0,
     * an amount of 2.0 gives 10.0 <= 10.0 and returns true, while 2.5 returns false.
     */
    override suspend fun hasAvailableQuota(type: UsageCounterType, amount: Double): Boolean {
        val counter = getCounter(type) ?: return false
        return counter.used + amount <= counter.tierLimit
    }

    /**
     * Does not check quota itself, so the increment is applied even when it takes used past
     * tierLimit.
     */
    override suspend fun consumeUsage(type: UsageCounterType, amount: Double): Result<UsageCounterState> {
        return try {
            // Optimistic local increment — SQLDelight Flows will fire immediately,
            // updating the UI without waiting for the network.
            queries.incrementUsage(amount, type.key)

            // Build the updated state from the local DB (no network required).
            val updated = getCounter(type)
                ?: return Result.failure(IllegalStateException("Counter not found after increment"))

            // Fire-and-forget: push the increment to the server in a background coroutine.
            // If this fails (offline, auth error), we log and move on — the local
            // increment is never rolled back.
            backgroundScope.launch {
                try {
                    // Without a user ID the push is skipped silently, and the local increment
                    // stays.
                    val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
                    usageApi.incrementUsage(userId, type.key, amount)
                } catch (e: Exception) {
                    logger.error("Failed to push usage to server: ${e.message}")
                }
            }

            // Success reflects only the local write, because the server push may still be running
            // or may have failed.
            Result.success(updated)
        } catch (e: Exception) {
            logger.error("Failed to consume usage: ${e.message}")
            Result.failure(e)
        }
    }

    override suspend fun incrementLocalOnly(type: UsageCounterType, amount: Double) {
        queries.incrementUsage(amount, type.key)
    }

    /**
     * Returns failure without touching the table when no user ID is available.
     */
    override suspend fun syncFromServer(): Result<Unit> {
        return try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return Result.failure(
                IllegalStateException("No user ID")
            )

            val remoteCounters = usageApi.getCounters(userId)
            // An empty server response leaves the local rows as they are.
            if (remoteCounters.isEmpty()) return Result.success(Unit)

            // One timestamp is shared by every row written in this sync.
            val nowEpoch = Clock.System.now().epochSeconds

            remoteCounters.forEach { remote ->
                val periodStartEpoch = parseIsoToEpoch(remote.periodStart)
                // Unparseable timestamps become 0 instead of aborting the sync; see
                // parseIsoToEpoch.
                val periodEndEpoch = parseIsoToEpoch(remote.periodEnd)

                queries.upsertUsageCounter(
                    counterType = remote.counterType,
                    used = remote.used,
                    tierLimit = remote.tierLimit,
                    periodStartEpoch = periodStartEpoch,
                    periodEndEpoch = periodEndEpoch,
                    lastSyncedAt = nowEpoch
                )
            }

            Result.success(Unit)
        } catch (e: Exception) {
            logger.error("Failed to sync from server: ${e.message}")
            Result.failure(e)
        }
    }

    override suspend fun pushToServer(type: UsageCounterType): Result<Unit> {
        return try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return Result.failure(
                IllegalStateException("No user ID")
            )
            // Fails when no user ID is available or when no local row exists for the type.
            val local = getCounter(type) ?: return Result.failure(
                IllegalStateException("Counter not found")
            )

            usageApi.incrementUsage(userId, type.key, 0.0)
            Result.success(Unit)
        } catch (e: Exception) {
            logger.error("Failed to push to server: ${e.message}")
            Result.failure(e)
        }
    }

    override suspend fun initializeCounters(isPro: Boolean): Result<Unit> {
        return try {
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return Result.failure(
                IllegalStateException("No user ID")
            )
            usageApi.initializeCounters(userId, isPro)
            // syncFromServer catches its own exceptions, so a failed sync is returned as a failure
            // result and does not reach the local fallback below.
            syncFromServer()
        } catch (e: Exception) {
            // Only thrown exceptions reach this point. A missing user ID returns failure above, so
            // no local seeding happens in that case.
            logger.error("Failed to initialize counters: ${e.message}")
            // Fall back to seeding local counters
            initializeLocal(isPro)
            // Reports success after seeding locally, even though the server call failed.
            Result.success(Unit)
        }
    }

    override suspend fun updateTierLimits(isPro: Boolean): Result<Unit> {
        return try {
            val tierLimits = TierLimits.limitsForTier(isPro)
            // Only types that already have a row are updated; types without a row are skipped.
            // Used and the period bounds are carried over unchanged, and only tierLimit changes.
            tierLimits.forEach { (type, limit) ->
                val limitDouble = limit.toDouble()
                val current = getCounter(type)
                if (current != null) {
                    queries.upsertUsageCounter(
                        counterType = type.key,
                        used = current.used,
                        tierLimit = limitDouble,
                        periodStartEpoch = current.periodStart,
                        periodEndEpoch = current.periodEnd,
                        lastSyncedAt = current.periodEnd
                    )
                }
            }

            // Push to server in background
            val userId = getUserIdUseCase(Unit).getOrNull()
            // With no user ID, the server update is skipped and the method still returns success.
            if (userId != null) {
                backgroundScope.launch {
                    try {
                        usageApi.initializeCounters(userId, isPro)
                    } catch (e: Exception) {
                        logger.error("Failed to update tier limits on server: ${e.message}")
                    }
                }
            }

            Result.success(Unit)
        } catch (e: Exception) {
            logger.error("Failed to update tier limits: ${e.message}")
            Result.failure(e)
        }
    }

    override suspend fun ensureLocalCounters(isPro: Boolean) {
        val allTypes = UsageCounterType.entries
        // Seeding happens only when no type has a row at all. If even one counter exists, the
        // types that are still missing stay missing.
        val hasAny = allTypes.any { getCounter(it) != null }
        if (!hasAny) {
            logger.warn("No usage counters available; seeding local ${if (isPro) "Pro" else "Free"} limits")
            initializeLocal(isPro)
        }
    }

    /** Seeds local counters with zero usage for the given tier. */
    private fun initializeLocal(isPro: Boolean) {
        // Every tier type is upserted with used 0.0, so any existing local usage is overwritten as
        // well.
        val limits = TierLimits.limitsForTier(isPro)
        val nowEpoch = Clock.System.now().epochSeconds
        // Default 30-day period
        val monthEnd = nowEpoch + 30 * 24 * 3600
        limits.forEach { (type, limit) ->
            queries.upsertUsageCounter(
                counterType = type.key,
                used = 0.0,
                tierLimit = limit.toDouble(),
                periodStartEpoch = nowEpoch,
                periodEndEpoch = monthEnd,
                lastSyncedAt = 0L
            )
        }
    }

    // ── Mapping helpers ──────────────────────────────────────────────────────

    internal fun UsageCounter.toDomain(): UsageCounterState? {
        // Keys that fromKey does not recognize give null. This is what lets observeAllCounters
        // drop such rows and getCounter return null for them.
        val type = UsageCounterType.fromKey(counterType) ?: return null
        return UsageCounterState(
            type,
            used,
            tierLimit,
            periodStartEpoch,
            periodEndEpoch
        )
    }

    /** Parse ISO 8601 timestamp → epoch seconds. */
    private fun parseIsoToEpoch(iso: String): Long {
        return try {
            Instant.parse(iso).epochSeconds
        } catch (_: Exception) {
            // Any parse failure maps to 0, the epoch origin, so that row's stored period bound
            // becomes 0.
            0L
        }
    }
}
