package com.peldedex.zentetro.presentation.ui.features.feedback

import kotlinx.coroutines.CoroutineScope

/** Reports the screen as opened, with the screen's entry. */
internal class FeedbackScreenContentClosure1x1(
    private val viewModel: FeedbackViewModel,
    private val screen: FeedbackScreen,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Sends Opened with this screen's entry each time this block runs, so a re-run reports the
        // screen again.
        viewModel.setEvent(FeedbackContract.Event.Opened(screen.entry))
    }
}
