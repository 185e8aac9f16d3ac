/*
 * A suspend function object that shows the current message through the controller's confirm.
 */
package com.peldedex.zentetro.presentation.ui.component.clipboard

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the current copy-confirmation message through [controller].
 */
internal class CopyConfirmationProvideCopyConfirmationCopierCopyClosure1x1x1(
    private val controller: CopyConfirmationController,
    private val currentMessage: State<String>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The state is read when invoked, so the latest message is shown.
    controller.confirm(currentMessage.value)
  }
}
