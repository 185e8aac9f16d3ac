package com.peldedex.zentetro.presentation.ui.features.main

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkViewModel
import kotlinx.coroutines.CoroutineScope

// -------------------------------------------------------------------------
// Shared-note link effects collector: forwards every UI effect of the
// shared-link view model to the collector bound to the navigator.
// -------------------------------------------------------------------------
internal class MainScreenContentClosure1x8x1(
    private val sharedLinkViewModel: SharedNoteLinkViewModel,
    private val navigator: Navigator,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs until the calling scope is cancelled, since collecting the effect flow does not end on
     * its own; every effect goes to one collector built with this navigator and view model.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        sharedLinkViewModel.uiEffect.collect(
            MainScreenContentClosure1x8x1x1(navigator, sharedLinkViewModel),
        )
    }
}
