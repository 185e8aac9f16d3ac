package com.peldedex.zentetro.domain.repository.local.tips

import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import kotlinx.coroutines.flow.Flow

/**
 * The session index returned by startSession is the value markShown expects.
 */
interface TipsRepository {
    fun observe(): Flow<TipsPersistedState>

    suspend fun markShown(id: TipId, sessionIndex: Int)
    suspend fun markDone(id: TipId)
    suspend fun skipAll()
    /**
     * Unlike skipAll, which only marks tips as skipped, this resets tip state.
     */
    suspend fun resetAll()

    /** Starts a new session at [nowMs] and returns its index. */
    suspend fun startSession(nowMs: Long): Int

    /** Records that the app went to the background at [nowMs]. */
    suspend fun markBackgrounded(nowMs: Long)

    /** Migrates legacy tip state if needed, based on [completedRealRecordings]. */
    suspend fun migrateLegacyIfNeeded(completedRealRecordings: Long)
}
