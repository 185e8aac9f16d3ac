/*
 * Relays the two paywall effects from the global view model to the chat view model as matching
 * chat events. An invocation keeps the calling coroutine suspended while the effect flow is
 * collected.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class ChatScreenContentClosure1x1(
    private val globalViewModel: GlobalViewModel,
    private val screenModel: ChatScreenViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If handling one effect is still suspended when the next one arrives, collectLatest
        // cancels the earlier handling.
        globalViewModel.uiEffect.collectLatest { effect ->
            when (effect) {
                // Any other global effect reaches the else branch and is ignored.
                GlobalContract.Effect.ShowHardPaywall ->
                    screenModel.handleEvent(ChatContract.Event.ShowHardPaywall)
                GlobalContract.Effect.ShowNormalPaywall ->
                    screenModel.handleEvent(ChatContract.Event.ShowNormalPaywall)
                else -> Unit
            }
        }
    }
}
