/*
 * Groups each emitted list of recording-label rows by recording id into a map of Label lists and
 * emits that map downstream, one map per incoming list.
 */
package com.peldedex.zentetro.data.local.repository

import database.GetAllRecordingLabelPairs
import database.Label

import kotlinx.coroutines.flow.FlowCollector

internal class RecordingLabelMapCollector<T>(
    private val downstream: FlowCollector<Map<Int, List<Label>>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Only the List type is checked at runtime; a list holding other element types fails
        // inside groupBy.
        @Suppress("UNCHECKED_CAST")
        val rows = value as List<GetAllRecordingLabelPairs>
            // Groups keep row order, so two rows for recording 3 give key 3 with two labels; an
            // empty list emits an empty map.
            downstream.emit(
                rows.groupBy(
                    keySelector = { it.recording_id.toInt() },
                    valueTransform = {
                        Label(
                            id = it.id,
                            name = it.name,
                            created_at = it.created_at,
                        )
                    },
                ),
            )
    }
}
