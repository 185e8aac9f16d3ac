/*
 * Suspending callback that ignores its scope argument and collects the view model's ui effects,
 * each handled by a collector built from the navigator.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

/** Collects [viewModel] ui effects with a collector bound to [navigator]. */
internal class SharedWithMeScreenContentClosure1x1(
    private val viewModel: SharedWithMeViewModel,
    private val navigator: Navigator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiEffect.collect(SharedWithMeScreenContentClosure1x1x1(navigator))
    }
}
