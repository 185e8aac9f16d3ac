/*
 * Event callback that passes each screen event straight to the view model, without filtering or
 * changing it.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

/** Forwards a [SharedWithMeContract.Event] to [viewModel]. */
internal class SharedWithMeScreenContentClosure2x1x1x1(
    private val viewModel: SharedWithMeViewModel,
) : (SharedWithMeContract.Event) -> Unit {
    override fun invoke(event: SharedWithMeContract.Event) = viewModel.setEvent(event)
}
