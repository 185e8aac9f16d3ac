/*
 * Suspending callback that passes a fixed message to an optional copy-confirmation controller, and
 * does nothing when the controller is null.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import kotlinx.coroutines.CoroutineScope

internal class ShareSheetHostShareSheetHostClosure2x1x1x3(
    private val confirmation: CopyConfirmationController?,
    private val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        confirmation?.confirm(message)
    }

}
