/*
 * Turns each list of shared-recording database rows that source emits into a list of
 * SharedRecordingView objects.
 */
package com.peldedex.zentetro.data.local.datasource.organization

import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SharedRecordingsFlow(
    private val source: Flow<List<database.SharedRecording>>,
) : Flow<List<SharedRecordingView>> {
    override suspend fun collect(collector: FlowCollector<List<SharedRecordingView>>) {
        // Each source list gives exactly one emission, keeping its size and order, and emit
        // suspends until the collector has handled it.
        source.collect { rows -> collector.emit(rows.map { it.toDomain() }) }
    }
}
