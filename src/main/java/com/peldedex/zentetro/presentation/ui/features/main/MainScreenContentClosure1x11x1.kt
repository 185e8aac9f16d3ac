/*
 * Suspend closure that sends the screen's initial entry point to the main view model, but only
 * while the main state does not yet mark an entry point as set.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.runtime.State
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope

internal class MainScreenContentClosure1x11x1(
  private val screen: MainScreen,
  private val mainViewModel: MainViewModel,
  private val mainUiState: State<MainContract.State>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    Napier.d("hasSetInitialEntryPoint: ${mainUiState.value.hasSetInitialEntryPoint}")

    Napier.d("initialEntryPoint: ${screen.initialEntryPoint}")

    // The flag is read each time the closure runs, so a run after it turns true sends nothing.
    if (!mainUiState.value.hasSetInitialEntryPoint) {
      mainViewModel.setEvent(MainContract.Event.SetEntryPoint(screen.initialEntryPoint))
    }
  }
}
