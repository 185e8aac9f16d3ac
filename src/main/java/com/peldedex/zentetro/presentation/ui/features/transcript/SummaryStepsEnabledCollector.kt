/*
 * Maps each emitted NoteFeatureFlags to its summaryProgressStepsEnabled value and passes only that
 * boolean on to the downstream collector.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags

import kotlinx.coroutines.flow.FlowCollector

class SummaryStepsEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<NoteFeatureFlags> {
    override suspend fun emit(value: NoteFeatureFlags) {
        downstream.emit(value.summaryProgressStepsEnabled)
    }
}
