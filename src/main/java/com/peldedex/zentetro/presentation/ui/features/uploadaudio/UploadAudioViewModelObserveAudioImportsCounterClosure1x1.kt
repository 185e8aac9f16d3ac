/*
 * Copies each emitted audio-imports usage counter into the view model's UI state, replacing the
 * previous value.
 */
package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import kotlinx.coroutines.flow.FlowCollector

/** Mirrors the audio-imports usage counter into the upload-screen UI state. */
internal class UploadAudioViewModelObserveAudioImportsCounterClosure1x1(
    private val viewModel: UploadAudioViewModel,
) : FlowCollector<UsageCounterState> {
    override suspend fun emit(counter: UsageCounterState) {
        // The copy keeps every other state field and swaps in only the new counter.
        viewModel.setState { copy(audioImportsCounter = counter) }
    }
}
