/*
 * Maps a tapped AskSource to a SourceTapped event that carries only its localRecordingId; no
 * message id is captured here.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskSource

internal class AskScreenContentAskBodyClosure4x1x5x2x1(
    private val onEvent: (AskContract.Event) -> Unit
) : (AskSource) -> Unit {
    override fun invoke(it: AskSource) {
        onEvent(
            AskContract.Event.SourceTapped(
                it.localRecordingId
            )
        )
    }
}
