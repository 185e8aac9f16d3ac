package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector do [SharedWithTeamFlow]: para cada lista de [SharedRecordingView] emite se
 * alguma delas tem `recordingId == key`.
 */
internal class SharedWithTeamCollector(
    private val downstream: FlowCollector<Boolean>,
    private val key: String,
) : FlowCollector<List<SharedRecordingView>> {
    override suspend fun emit(value: List<SharedRecordingView>) {
        // Emits once per upstream list, so an empty list yields false and equal consecutive
        // results are not deduplicated.
        downstream.emit(value.any { it.recordingId == key })
    }
}
