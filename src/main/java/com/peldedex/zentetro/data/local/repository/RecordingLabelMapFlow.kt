/*
 * Wraps any flow so that collecting it passes each source value through
 * RecordingLabelMapCollector, emitting recording-to-labels maps.
 */
package com.peldedex.zentetro.data.local.repository

import database.Label

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecordingLabelMapFlow(private val source: Flow<*>) : Flow<Map<Int, List<Label>>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, List<Label>>>) {
        source.collect(RecordingLabelMapCollector(collector))
    }
}
