package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Suspend block that raises the usage consent gate after a delay; the gate is cleared first on
 * every run, so a cancelled run leaves it false.
 */
internal class MainScreenContentClosure1x1x1(
  private val isOnHomeTab: Boolean,
  private val isDesktop: Boolean,
  private val usageConsentReady: MutableState<Boolean>,
  private val usageConsentOwed: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Reset the gate; it is only set again once the delay below has elapsed.
    usageConsentReady.value = false

    // Show the usage consent dialog after a 2s delay on the Home tab, never on Desktop.
    if (usageConsentOwed.value && isOnHomeTab && !isDesktop) {
      // Cancelling the scope during this wait skips the set below.
      delay(2000)
      usageConsentReady.value = true
    }
  }
}
