/*
 * Suspend closure that keeps the hard paywall non-dismissable until a remote-config timeout has
 * elapsed, writing the result into a shared Boolean state.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MainScreenContentClosure1x12x1(
  private val mainUiState: State<MainContract.State>,
  private val allowDismissingPaywall: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (!mainUiState.value.showHardPaywall) {
      allowDismissingPaywall.value = false
      return
    }

    // Converts seconds to milliseconds in Long arithmetic, because toLong runs before the
    // multiply; a timeout of 5 waits 5 * 1000 = 5000 ms.
    delay(mainUiState.value.remoteConfigHardPaywallDismissTimeoutSeconds.toLong() * 1000)

    allowDismissingPaywall.value = true
  }
}
