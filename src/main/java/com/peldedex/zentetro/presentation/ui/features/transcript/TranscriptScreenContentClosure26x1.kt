/*
 * Forwards each transcript event it is given, unchanged, to the transcript view model's setEvent.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

internal class TranscriptScreenContentClosure26x1(
    private val transcriptViewModel: TranscriptViewModel,
) : (TranscriptContract.Event) -> Unit {

    override fun invoke(p0: TranscriptContract.Event) {
        transcriptViewModel.setEvent(p0)
    }
}
