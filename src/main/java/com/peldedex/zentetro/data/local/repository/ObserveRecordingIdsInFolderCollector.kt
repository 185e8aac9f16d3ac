/*
 * Turns each list of numeric recording ids into a set of Int, so [3, 3, 5] becomes {3, 5}.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.flow.FlowCollector

class ObserveRecordingIdsInFolderCollector(
    private val downstream: FlowCollector<Set<Int>>
) : FlowCollector<List<Number>> {
    override suspend fun emit(value: List<Number>) {
        downstream.emit(value.map { it.toLong().toInt() }.toSet())
    }
}
