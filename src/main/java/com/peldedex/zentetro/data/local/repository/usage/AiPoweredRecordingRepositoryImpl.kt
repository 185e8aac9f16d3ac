/*
 * Answers and records whether a recording was AI powered within a period through the database's
 * generated queries, and uses the current time in epoch seconds to stamp each mark and to clear
 * expired periods.
 */
package com.peldedex.zentetro.data.local.repository.usage

import androidx.compose.runtime.internal.StabilityInferred
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import database.AiPoweredRecordingQueries
import kotlin.time.Clock

@StabilityInferred(parameters = 0)
class AiPoweredRecordingRepositoryImpl(
    private val database: ZenteTroDatabase,
) : AiPoweredRecordingRepository {

    /**
     * A getter, so the queries object is read from the database on each access instead of being
     * stored.
     */
    private val queries: AiPoweredRecordingQueries get() = database.aiPoweredRecordingQueries

    /**
     * A positive count means the recording is marked; executeAsOne expects exactly one result row.
     */
    override suspend fun isRecordingAiPowered(recordingId: Long, periodStartEpoch: Long): Boolean =
        queries.isRecordingAiPowered(recordingId, periodStartEpoch).executeAsOne() > 0

    override suspend fun markRecordingAiPowered(
        recordingId: Long,
        periodStart: Long,
        periodEnd: Long,
    ) {
        queries.markRecordingAiPowered(
            recordingId,
            periodStart,
            periodEnd,
            Clock.System.now().epochSeconds,
        )
    }

    override suspend fun clearExpired() {
        queries.clearExpiredPeriods(Clock.System.now().epochSeconds)
    }
}
