/*
 * Controls whether a hard paywall may be dismissed. With no hard paywall it clears the flag at
 * once. Otherwise it sets the flag after the configured timeout.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ChatScreenContentClosure2x1(
    private val state: State<ChatContract.State>,
    private val allowDismissingPaywall: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!state.value.showHardPaywall) {
            allowDismissingPaywall.value = false
            return
        }
        // Seconds become milliseconds for delay. For example, a timeout of 5 gives 5000. The state
        // is read once, before the wait starts.
        val delayMs = state.value.remoteConfigHardPaywallDismissTimeoutSeconds * 1000
        // If the coroutine is cancelled during this wait, the flag is never set to true.
        delay(delayMs)
        allowDismissingPaywall.value = true
    }
}
