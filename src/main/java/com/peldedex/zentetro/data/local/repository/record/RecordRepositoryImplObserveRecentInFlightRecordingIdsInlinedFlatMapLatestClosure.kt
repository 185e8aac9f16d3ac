/*
 * Maps each incoming tick to a live SQLDelight query of recent in-flight recording ids, which
 * re-emits its list whenever the underlying data changes.
 */
package com.peldedex.zentetro.data.local.repository.record

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** On each tick, re-queries the recent in-flight recording ids with a fresh cutoff. */
internal class RecordRepositoryImplObserveRecentInFlightRecordingIdsInlinedFlatMapLatestClosure(
    private val repository: RecordRepositoryImpl,
) : suspend (FlowCollector<List<Int>>, Unit) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<Int>>,
        value: Unit,
    ) {
        // recentCutoff() is read when invoke runs, so each tick queries with the cutoff current at
        // that moment; emitAll forwards lists until the query flow ends or this call is cancelled.
        repository.recordingQueries.getRecentInFlightRecordingIds(repository.recentCutoff())
            .asFlow()
            .mapToList(Dispatchers.IO)
            .let { collector.emitAll(it) }
    }
}
