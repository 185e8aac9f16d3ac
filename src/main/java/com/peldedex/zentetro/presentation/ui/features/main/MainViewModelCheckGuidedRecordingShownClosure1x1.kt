/*
 * Writes each emitted Boolean into the view model's guidedRecordingShown state field, replacing
 * the previous value on every emission.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelCheckGuidedRecordingShownClosure1x1(private val viewModel: MainViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { copy(guidedRecordingShown = value) }
    }
}
