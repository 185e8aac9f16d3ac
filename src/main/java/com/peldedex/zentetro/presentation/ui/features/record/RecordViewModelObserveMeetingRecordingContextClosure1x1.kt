/*
 * Copies each meeting recording context into the view model state, setting prefillAccountId and
 * originNudgeId together in one update, so the latest emission wins.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.platform.meeting.MeetingRecordingContext
import kotlinx.coroutines.flow.FlowCollector

internal class RecordViewModelObserveMeetingRecordingContextClosure1x1(
    private val viewModel: RecordViewModel,
) : FlowCollector<MeetingRecordingContext> {
    override suspend fun emit(value: MeetingRecordingContext) {
        viewModel.setState { copy(prefillAccountId = value.linkedAccountId, originNudgeId = value.originNudgeId) }
    }
}
