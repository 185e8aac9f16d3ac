/*
 * Collects the view model's effect flow for as long as the calling coroutine runs and turns each
 * effect into a navigator call.
 */
package com.peldedex.zentetro.presentation.ui.features.writenote

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

// Handles the view model's one-off effects by navigating.
internal class WriteNoteScreenContentClosure4x1(
    private val viewModel: WriteNoteViewModel,
    private val navigator: Navigator
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiEffect.collectLatest { effect ->
            when (effect) {
                WriteNoteContract.Effect.NavigateBack -> navigator.pop()
                // A saved note triggers no navigation here.
                WriteNoteContract.Effect.ShowNoteSaved -> Unit
                is WriteNoteContract.Effect.NavigateToTranscript -> {
                    // This screen is popped before the transcript is pushed, so going back from
                    // the transcript skips it.
                    navigator.pop()
                    navigator.push(TranscriptScreen(effect.recordingId))
                }
            }
        }
    }
}
