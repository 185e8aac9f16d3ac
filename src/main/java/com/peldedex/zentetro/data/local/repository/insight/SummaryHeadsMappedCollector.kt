/*
 * Converts each list of summary preview rows into a map from recording id to head text for the
 * downstream collector.
 */
package com.peldedex.zentetro.data.local.repository.insight

import database.GetSummaryPreviews
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryHeadsMappedCollector<T>(
    private val downstream: FlowCollector<Map<Int, String>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val rows = value as List<GetSummaryPreviews>
        // A null head becomes an empty string; if two rows share an id, associate keeps the later
        // row.
        downstream.emit(rows.associate { it.localRecordingId.toInt() to (it.head ?: "") })
    }
}
