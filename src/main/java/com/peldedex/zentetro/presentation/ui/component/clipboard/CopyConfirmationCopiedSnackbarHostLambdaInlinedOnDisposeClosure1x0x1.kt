package com.peldedex.zentetro.presentation.ui.component.clipboard

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.DisposableEffectResult

/**
 * Unregisters [hostState] from [controller] when the composable leaves the tree.
 */
class CopyConfirmationCopiedSnackbarHostLambdaInlinedOnDisposeClosure1x0x1(
    private val controller: CopyConfirmationController?,
    private val hostState: SnackbarHostState,
) : DisposableEffectResult {
  /**
   * Runs when the effect leaves composition; a null controller means nothing was registered, so
   * nothing is undone.
   */
  override fun dispose() {
    controller?.unregister(hostState)
  }
}
