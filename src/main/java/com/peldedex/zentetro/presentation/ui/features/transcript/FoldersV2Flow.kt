package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.main.MainContract

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that narrows [MainContract.State] to its folders-v2 feature flag.
 */
internal class FoldersV2Flow(
    private val flow: Flow<MainContract.State>,
) : Flow<Boolean> {
    /**
     * Repeated equal flags pass through unchanged, so consumers see duplicates unless they filter
     * them.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        flow.collect(FoldersV2Collector(collector))
}
