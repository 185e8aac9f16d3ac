/*
 * Forwards each emitted tip context to the overlay coordinator, tagged with the note screen, so
 * overlay tips follow whatever context the transcript screen emits.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.TipContext

import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveTipContextClosure1x2(private val viewModel: TranscriptViewModel) :
    FlowCollector<TipContext> {
    override suspend fun emit(value: TipContext) {
        viewModel.overlayCoordinator.updateTipContext(OverlayScreen.NOTE, value)
    }
}
