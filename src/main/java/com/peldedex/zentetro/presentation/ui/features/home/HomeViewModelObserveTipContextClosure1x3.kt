package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.TipContext

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each [TipContext] to the overlay coordinator for the home screen. */
internal class HomeViewModelObserveTipContextClosure1x3(
    private val viewModel: HomeViewModel,
) : FlowCollector<TipContext> {
    override suspend fun emit(value: TipContext) {
        // Every context is tagged for the home screen only; other screens' tips are not touched
        // here.
        viewModel.overlayCoordinator.updateTipContext(OverlayScreen.HOME, value)
    }
}
