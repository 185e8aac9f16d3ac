package com.peldedex.zentetro.presentation.ui.features.share

/** Wraps the ViewModel's event-setter so [ShareScreen] can hand a plain `(Event) -> Unit` to child composables. */
internal class ShareScreenContentClosure3x1x1(
    private val viewModel: ShareViewModel,
) : (ShareContract.Event) -> Unit {
    override fun invoke(event: ShareContract.Event) {
        // Every child event goes through the ViewModel, which stays the only place that changes
        // state.
        viewModel.setEvent(event)
    }
}
