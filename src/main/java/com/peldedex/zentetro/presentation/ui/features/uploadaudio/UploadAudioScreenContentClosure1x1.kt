/*
 * Turns the view model's one-shot UI effects into navigator calls, run as a suspend function over
 * a coroutine scope. A back effect pops the upload screen, and an open-transcript effect replaces
 * it with the transcript screen for the effect's recording id.
 */
package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Collects upload-screen one-shot effects: navigation back or into the transcript. */
internal class UploadAudioScreenContentClosure1x1(
    private val uploadAudioViewModel: UploadAudioViewModel,
    private val navigator: Navigator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        uploadAudioViewModel.uiEffect.collectLatest { effect ->
            when (effect) {
                UploadAudioContract.Effect.NavigateBack -> navigator.pop()
                is UploadAudioContract.Effect.OpenTranscript -> {
                    // Popping before pushing puts the transcript in the upload screen's place on
                    // the stack, so going back from it skips the upload screen.
                    navigator.pop()
                    navigator.push(TranscriptScreen(effect.recordingId))
                }
            }
        }
    }
}
