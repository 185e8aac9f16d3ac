package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts an untyped source flow into a flow of recording id sets; RecordingIdsInFolderCollector
 * does the conversion of each element.
 */
internal class RecordingIdsInFolderFlow(private val source: Flow<*>) : Flow<Set<Int>> {
    override suspend fun collect(collector: FlowCollector<Set<Int>>) {
        source.collect(RecordingIdsInFolderCollector(collector))
    }
}
