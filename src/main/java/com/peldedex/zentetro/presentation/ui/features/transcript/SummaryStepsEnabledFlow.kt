package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Whether summary progress steps are enabled, taken from the feature flags.
 */
class SummaryStepsEnabledFlow(
    private val upstream: Flow<NoteFeatureFlags>,
) : Flow<Boolean> {
    /**
     * Each collect starts a fresh upstream collection and maps every flags emission to one
     * Boolean.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SummaryStepsEnabledCollector(collector))
    }
}
