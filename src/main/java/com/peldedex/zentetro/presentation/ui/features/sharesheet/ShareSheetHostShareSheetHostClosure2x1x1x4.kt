/*
 * Suspending callback that turns a message effect into resource-based text and hands it to an
 * optional copy-confirmation controller.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

/** Resolves a [ShareSheetContract.Effect.ShowMessage] into its text and shows it via the controller. */
internal class ShareSheetHostShareSheetHostClosure2x1x1x4(
    private val effect: ShareSheetContract.Effect,
    private val confirmation: CopyConfirmationController?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast throws ClassCastException for any other Effect subtype, so callers may pass
        // only ShowMessage.
        val showMessage = effect as ShareSheetContract.Effect.ShowMessage
        // A non-null arg is used as a format argument; a null arg takes the plain resource string.
        val text = showMessage.arg?.let { getString(showMessage.message, it) } ?: getString(showMessage.message)
        confirmation?.confirm(text)
    }

}
