/*
 * Shows the orphan-link success message in a snackbar and then tells the view model to dismiss it.
 * A null or blank message does nothing.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x10x1(
    private val orphanLinkSuccessMessage: String?,
    private val snackbarHostState: SnackbarHostState,
    private val transcriptViewModel: TranscriptViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!orphanLinkSuccessMessage.isNullOrBlank()) {
            snackbarHostState.showSnackbar(orphanLinkSuccessMessage)
            // This runs only after showSnackbar returns, which is when the snackbar is dismissed
            // or times out. So the dismiss event is never sent while the message is still on
            // screen.
            transcriptViewModel.setEvent(TranscriptContract.Event.DismissOrphanLinkSuccess)
        }
    }
}
