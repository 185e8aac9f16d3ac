package com.peldedex.zentetro.presentation.ui.features.record

import androidx.compose.runtime.State
import io.github.aakira.napier.Napier

/**
 * Routes recording-sheet view effects to the host callbacks. Each
 * `currentOn*` parameter is a [State] read at invocation time so a fresh
 * callback passed on a recomposition still fires on the next effect.
 */
internal class RecordingSheetHostRecordingSheetHostClosure2x1x1(
    private val currentOnRecordingSaved: State<() -> Unit>,
    private val currentOnNavigateToTranscript: State<(Int) -> Unit>,
    private val currentOnShowPaywall: State<() -> Unit>,
    private val currentOnShowSavedOffline: State<() -> Unit>,
) : suspend (RecordContract.Effect) -> Unit {
    /**
     * Effects are consumed one at a time; each branch either forwards to the current host callback
     * or only logs, and none changes state here.
     */
    override suspend fun invoke(effect: RecordContract.Effect) {
        when (effect) {
            RecordContract.Effect.NavigateToHomeScreen -> currentOnRecordingSaved.value()
            is RecordContract.Effect.NavigateToTranscriptScreen ->
                currentOnNavigateToTranscript.value(effect.recordingId)
            RecordContract.Effect.ShowPaywall -> currentOnShowPaywall.value()
            // No callback is invoked for this effect; the sheet stays where it is and only a
            // warning is logged.
            RecordContract.Effect.ForegroundRequiredToActivateAudio -> {
                Napier.w("RecordContract.Effect.ForegroundRequiredToActivateAudio observed \u2014 AVAudioSession activation requires foreground; deeplink path will retry")
            }
            RecordContract.Effect.ShowSavedOffline -> currentOnShowSavedOffline.value()
            // Interruption lifecycle effects are only logged here.
            RecordContract.Effect.ShowInterruptedBanner -> {
                Napier.i("RecordViewModel: ShowInterruptedBanner \u2014 capture paused by OS-level mic steal")
            }
            is RecordContract.Effect.ShowAutoStopReason -> {
                Napier.w("RecordViewModel: auto-stop reason=${effect.reason}")
            }
            RecordContract.Effect.ResumeAfterInterruption -> {
                Napier.i("RecordViewModel: ResumeAfterInterruption requested")
            }
        }
    }
}
