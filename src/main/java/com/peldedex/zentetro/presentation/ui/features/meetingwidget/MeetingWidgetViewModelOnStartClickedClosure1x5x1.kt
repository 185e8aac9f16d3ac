package com.peldedex.zentetro.presentation.ui.features.meetingwidget

import kotlinx.coroutines.CoroutineScope

/**
 * Starts a meeting draft for the given file once recording begins.
 */
internal class MeetingWidgetViewModelOnStartClickedClosure1x5x1(
    private val viewModel: MeetingWidgetViewModel,
    private val file: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val meeting = viewModel.meetingDraft.begin(file)
        // Only attach the label if recording is still active once the draft has started
        if (meeting != null && viewModel.isRecordingPhase()) {
            viewModel.setState { copy(meetingLabel = meeting.label) }
        }
    }
}
