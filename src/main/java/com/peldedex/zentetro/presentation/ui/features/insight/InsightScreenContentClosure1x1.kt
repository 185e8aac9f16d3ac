/*
 * Collects the view model's uiEffect stream and turns NavigateBack into a navigator pop;
 * NavigateToPaywall and ShowMessage are ignored here.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

internal class InsightScreenContentClosure1x1(
    private val insightViewModel: InsightViewModel,
    private val navigator: Navigator
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends until the stream ends or the coroutine is cancelled.
        insightViewModel.uiEffect.collect { effect ->
            when (effect) {
                is InsightContract.Effect.NavigateBack -> navigator.pop()
                is InsightContract.Effect.NavigateToPaywall,
                is InsightContract.Effect.ShowMessage -> Unit
            }
        }
    }
}
