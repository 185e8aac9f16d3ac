/*
 * A suspend block that checks the transcript state's actionShowInAppReview flag and, when it is
 * set, shows the in-app review and then sends InAppReviewShown to the view model.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.State
import com.peldedex.zentetro.platform.inappreview.InAppReviewState
import kotlinx.coroutines.CoroutineScope

internal class TranscriptScreenContentClosure1x1(
    private val inAppReviewState: InAppReviewState,
    private val transcriptViewModel: TranscriptViewModel,
    private val transcriptUiState: State<TranscriptContract.State>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {

        if (transcriptUiState.value.actionShowInAppReview) {

            inAppReviewState.show()

            // This is sent only after show() returns, and only when the flag was set.
            transcriptViewModel.setEvent(TranscriptContract.Event.InAppReviewShown)
        }
    }
}
