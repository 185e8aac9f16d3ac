/*
 * Keeps tip progress in key-value settings and reads it back as one reactive state. observe merges
 * one done flag and one impression count per tip with five scalar values into a single
 * TipsPersistedState. Suspend writers change those keys under the lock, so each read-modify-write
 * step finishes before another one starts. startSession reads the timestamp that markBackgrounded
 * stores, which lets it tell a resumed session from a new one.
 */
package com.peldedex.zentetro.data.local.repository.tips

import com.peldedex.zentetro.domain.model.tips.SessionPolicy
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.russhwolf.settings.coroutines.FlowSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * multiplatform-settings backed [TipsRepository]. [resetAll] clears every
 * per-tip key by iterating the [TipId] enum.
 *
 * Reactive [observe] composes per-tip and scalar keys via typed Flow getters,
 * so changes propagate to all collectors of the same instance.
 *
 * All writes are serialized through a single mutex.
 */
internal class TipsRepositoryImpl(private val settings: FlowSettings) : TipsRepository {

    /**
     * Mutex is not reentrant, so a locked method must never call another locked method of this
     * class.
     */
    private val writeLock = Mutex()

    /** Set once the first session of this process has been started. */
    private var startedInThisProcess = false

    override fun observe(): Flow<TipsPersistedState> {
        // The order of entries fixes the index mapping between ids, doneList and imp below.
        val ids = TipId.entries
        val doneFlows = ids.map { id -> settings.getBooleanFlow(doneKey(id), false) }
        val impressionFlows =
            ids.map { id -> settings.getIntFlow(impressionsKey(id), 0) }
        val scalarFlows = combine(
            settings.getBooleanFlow(KEY_ALL_SKIPPED, false),
            settings.getBooleanFlow(KEY_REPLAY, false),
            settings.getIntFlow(KEY_SESSION_INDEX, 0),
            settings.getIntOrNullFlow(KEY_LAST_TIP_SESSION),
            settings.getBooleanFlow(KEY_MIGRATED, false),
        ) { allSkipped, replay, sessionIndex, lastTipSession, migrated ->
            Rest(allSkipped, replay, sessionIndex, lastTipSession, migrated)
        }
        // Combining a list emits values in list order and waits until every flow has emitted once,
        // so doneList[i] belongs to ids[i].
        val doneFlow = combine(doneFlows) { it.toList() }
        val impressionFlow = combine(impressionFlows) { it.toList() }
        // Example: with three tips whose flags are false, true, false, done holds only the second
        // tip, and impressions maps every tip to its count.
        return combine(doneFlow, impressionFlow, scalarFlows) { doneList, imp, r ->
            TipsPersistedState(
                done = ids.filterIndexed { i, _ -> doneList[i] }.toSet(),
                impressions = ids.mapIndexed { i, id -> id to imp[i] }.toMap(),
                allSkipped = r.allSkipped,
                replay = r.replay,
                sessionIndex = r.sessionIndex,
                lastTipSessionIndex = r.lastTipSessionIndex,
                migrated = r.migrated,
            )
        }.distinctUntilChanged()
    }

    /**
     * Stored count 2 becomes 3, and this session index becomes the last session in which a tip was
     * shown.
     */
    override suspend fun markShown(id: TipId, sessionIndex: Int) = writeLock.withLock {
        val count = settings.getInt(impressionsKey(id), 0)
        settings.putInt(impressionsKey(id), count + 1)
        settings.putInt(KEY_LAST_TIP_SESSION, sessionIndex)
    }

    override suspend fun markDone(id: TipId) = writeLock.withLock {
        settings.putBoolean(doneKey(id), true)
    }

    override suspend fun skipAll() = writeLock.withLock {
        settings.putBoolean(KEY_ALL_SKIPPED, true)
    }

    /**
     * Removed keys fall back to false and 0 on read; replay is set rather than cleared, and the
     * session index, last tip session and migration flag stay as they are.
     */
    override suspend fun resetAll() = writeLock.withLock {
        for (id in TipId.entries) {
            settings.remove(doneKey(id))
            settings.remove(impressionsKey(id))
        }
        settings.remove(KEY_ALL_SKIPPED)
        settings.putBoolean(KEY_REPLAY, true)
    }

    /**
     * Example: with stored index 4, a new session writes and returns 5; otherwise 4 is returned
     * and nothing is written.
     */
    override suspend fun startSession(nowMs: Long): Int = writeLock.withLock {
        var index = settings.getInt(KEY_SESSION_INDEX, 0)
        val backgroundAt = settings.getLongOrNull(KEY_BACKGROUND_AT_MS)
        if (SessionPolicy.isNewSession(startedInThisProcess, backgroundAt, nowMs)) {
            index += 1
            settings.putInt(KEY_SESSION_INDEX, index)
        }
        // The background timestamp is cleared in both cases, so a later call cannot reuse an old
        // value.
        settings.remove(KEY_BACKGROUND_AT_MS)
        // The flag lives only in memory, so it is false again after the process restarts.
        startedInThisProcess = true
        index
    }

    override suspend fun markBackgrounded(nowMs: Long) = writeLock.withLock {
        settings.putLong(KEY_BACKGROUND_AT_MS, nowMs)
    }

    override suspend fun migrateLegacyIfNeeded(completedRealRecordings: Long) = writeLock.withLock {
        // Once KEY_MIGRATED is set, this returns without writing anything, so migration runs at
        // most once.
        if (settings.getBoolean(KEY_MIGRATED, false)) return@withLock
        val legacy = LegacyTutorialKeys.all.associateWith { key ->
            settings.getBoolean(key, false)
        }
        val result = LegacyTipMigration.migrate(legacy, completedRealRecordings)
        for (id in result.done) {
            settings.putBoolean(doneKey(id), true)
        }
        // An existing user starts one session further on, for example 0 becomes 1.
        if (result.existingUser) {
            val index = settings.getInt(KEY_SESSION_INDEX, 0)
            settings.putInt(KEY_SESSION_INDEX, index + 1)
        }
        settings.putBoolean(KEY_MIGRATED, true)
    }

    /**
     * Groups the five scalar values so the final combine takes only three flows.
     */
    internal class Rest(
        val allSkipped: Boolean,
        val replay: Boolean,
        val sessionIndex: Int,
        val lastTipSessionIndex: Int?,
        val migrated: Boolean,
    )

    companion object {
        const val PREFIX = "tips_v1_"
        const val KEY_ALL_SKIPPED = PREFIX + "all_skipped"
        const val KEY_REPLAY = PREFIX + "replay"
        const val KEY_SESSION_INDEX = PREFIX + "session_index"
        const val KEY_BACKGROUND_AT_MS = PREFIX + "background_at_ms"
        const val KEY_LAST_TIP_SESSION = PREFIX + "last_tip_session"
        const val KEY_MIGRATED = PREFIX + "migrated"

        /**
         * Stored values are found by PREFIX plus id.key, so changing either string leaves the old
         * values behind.
         */
        fun doneKey(id: TipId): String = PREFIX + "done_" + id.key
        fun impressionsKey(id: TipId): String = PREFIX + "impressions_" + id.key
    }
}
