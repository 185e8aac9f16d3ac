package com.peldedex.zentetro.presentation.ui.features.sharepeople

import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector, der die Attendee-Liste übernimmt und die Vorschläge im State neu berechnet.
 */
internal class SharePeopleViewModelObserveAttendeesClosure1x2(
    private val viewModel: SharePeopleViewModel,
) : FlowCollector<List<RecordingAttendee>> {
    /**
     * The attendees field is set before setState, so withSuggestions recomputes from the new list
     * rather than the previous one.
     */
    override suspend fun emit(value: List<RecordingAttendee>) {
        viewModel.attendees = value
        viewModel.setState { viewModel.withSuggestions(this) }
    }
}
