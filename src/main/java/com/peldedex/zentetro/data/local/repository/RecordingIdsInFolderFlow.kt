package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts a flow of recording id lists into a flow of recording id sets;
 * ObserveRecordingIdsInFolderCollector does the conversion of each element.
 */
internal class RecordingIdsInFolderFlow(private val source: Flow<List<Number>>) : Flow<Set<Int>> {
    override suspend fun collect(collector: FlowCollector<Set<Int>>) {
        source.collect(ObserveRecordingIdsInFolderCollector(collector))
    }
}
