/*
 * A callable that copies each amplitude value it receives into the view model's state and leaves
 * every other field unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget

internal class MeetingWidgetViewModelObserveAmplitudeClosure1x1(
    private val viewModel: MeetingWidgetViewModel
) : suspend (Float) -> Unit {
    override suspend fun invoke(amp: Float) {
        viewModel.setState { copy(amplitude = amp) }
    }
}
