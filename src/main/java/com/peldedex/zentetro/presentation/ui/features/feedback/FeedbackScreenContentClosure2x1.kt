/*
 * Collects the view model's effect flow for as long as the calling coroutine lives, and hands each
 * effect to a FeedbackEffectCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback

import androidx.compose.ui.focus.FocusRequester

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope

/**
 * Side-effect collection: focus and navigation.
 */
internal class FeedbackScreenContentClosure2x1(
    private val viewModel: FeedbackViewModel,
    private val navigator: Navigator,
    private val messageFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The given scope is used by the collector only as the receiver of runCatching.
        viewModel.uiEffect.collect(FeedbackEffectCollector(scope, navigator, messageFocus))
    }
}
