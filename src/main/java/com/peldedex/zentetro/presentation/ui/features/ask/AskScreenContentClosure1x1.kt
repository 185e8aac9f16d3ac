/*
 * Sets a shared Compose flag to open the paywall whenever the global view model emits either
 * paywall effect. It runs as a suspend function of a coroutine scope, so its caller launches it
 * and it suspends while collecting.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.runtime.MutableState

import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class AskScreenContentClosure1x1(
    private val globalViewModel: GlobalViewModel,
    private val showPaywall: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        globalViewModel.uiEffect.collectLatest { effect ->
            // Either paywall kind opens the paywall; other global effects are ignored here
            if (effect == GlobalContract.Effect.ShowHardPaywall ||
                effect == GlobalContract.Effect.ShowNormalPaywall
            ) {
                // Only ever sets true, so a repeated paywall effect while the flag is already true
                // changes nothing.
                showPaywall.value = true
            }
        }
    }
}
