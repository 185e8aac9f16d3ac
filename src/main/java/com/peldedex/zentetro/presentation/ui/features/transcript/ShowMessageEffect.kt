/*
 * Shows a ShowMessage effect by resolving its string resource and handing the text to the
 * copy-confirmation controller.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import org.jetbrains.compose.resources.getString

internal suspend fun showMessageEffect(
    copyConfirmation: CopyConfirmationController?,
    effect: TranscriptContract.Effect.ShowMessage,
) {
    // If there is no controller, the message is dropped without resolving the string.
    val c = copyConfirmation ?: return
    c.confirm(getString(effect.message))
}
