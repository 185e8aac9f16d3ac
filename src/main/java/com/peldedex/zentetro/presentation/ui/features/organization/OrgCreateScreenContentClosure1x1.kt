package com.peldedex.zentetro.presentation.ui.features.organization

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope

// Collects the view model's one-shot effects and pops the screen on NavigateBack.
internal class OrgCreateScreenContentClosure1x1(
    private val viewModel: OrgCreateViewModel,
    private val navigator: Navigator?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends for as long as the effect flow stays active; the caller's scope cancels it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                // With a null navigator the effect is consumed and nothing happens.
                OrgCreateContract.Effect.NavigateBack -> navigator?.pop()
            }
        }
    }
}
