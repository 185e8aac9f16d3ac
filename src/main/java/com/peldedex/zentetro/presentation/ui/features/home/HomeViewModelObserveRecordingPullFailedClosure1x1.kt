/*
 * Copies each load-failure flag emitted by a flow into the home view model's state.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelObserveRecordingPullFailedClosure1x1 (
    private val viewModel: HomeViewModel
) : FlowCollector<Boolean> {

    /**
     * No dispatcher switch; setState runs in the collector's own context.
     */
    override suspend fun emit(failed: Boolean) {
        viewModel.setState { copy(recordingsLoadFailed = failed) }
    }
}
