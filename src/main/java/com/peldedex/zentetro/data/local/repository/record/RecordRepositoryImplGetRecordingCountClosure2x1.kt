package com.peldedex.zentetro.data.local.repository.record

import database.Recording
import kotlinx.coroutines.flow.FlowCollector

/** Emits the number of recordings in each received list. */
internal class RecordRepositoryImplGetRecordingCountClosure2x1(
    private val collector: FlowCollector<Int>,
) : FlowCollector<List<Recording>> {
    override suspend fun emit(value: List<Recording>) {
        // An empty list emits zero, so observers always get a count on each query update.
        collector.emit(value.size)
    }
}
