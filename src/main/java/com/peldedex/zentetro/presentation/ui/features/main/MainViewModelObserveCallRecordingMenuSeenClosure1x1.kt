/*
 * Copies each emitted call-recording-menu-seen flag into the view model state, replacing the
 * previous value.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelObserveCallRecordingMenuSeenClosure1x1(private val viewModel: MainViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { copy(callRecordingMenuSeen = value) }
    }
}
