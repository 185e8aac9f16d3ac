package com.peldedex.zentetro.presentation.ui.features.feedback

/**
 * Forwards each event to the view model's setEvent.
 */
internal class FeedbackScreenContentClosure3x2x2x1(
    private val viewModel: FeedbackViewModel,
) : (FeedbackContract.Event) -> Unit {
    /**
     * Nothing is filtered or transformed: every UI event reaches the view model unchanged.
     */
    override fun invoke(event: FeedbackContract.Event) = viewModel.setEvent(event)
}
