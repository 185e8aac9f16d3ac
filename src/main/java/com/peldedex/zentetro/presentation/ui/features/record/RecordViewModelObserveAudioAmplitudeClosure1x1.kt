/*
 * Feeds each amplitude value from a Float flow into the view model state as audioAmplitude.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import kotlinx.coroutines.flow.FlowCollector

internal class RecordViewModelObserveAudioAmplitudeClosure1x1(
    private val viewModel: RecordViewModel,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        viewModel.setState { copy(audioAmplitude = value) }
    }
}
