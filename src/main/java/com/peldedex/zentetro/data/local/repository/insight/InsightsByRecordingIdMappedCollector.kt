/*
 * Wraps a collector of domain insight lists so it can receive database row lists, converting each
 * row with toSerializable.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.data.local.repository.util.toSerializable
import database.RecordingInsight
import kotlinx.coroutines.flow.FlowCollector

internal class InsightsByRecordingIdMappedCollector<T>(
    private val downstream: FlowCollector<List<com.peldedex.zentetro.domain.model.user.RecordingInsight>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast assumes the upstream emits database rows; row order is kept, and an empty list
        // is forwarded as an empty list.
        downstream.emit((value as List<RecordingInsight>).map { it.toSerializable() })
    }
}
