package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

/** Writes the subscription flag into the screen state. */
internal class TranscriptViewModelObserveUserSubsClosure1x1(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(
        value: Boolean,
    ) {
        // Only the subscription flag changes; every other state field is copied as is.
        viewModel.setState { copy(userIsSubscribed = value) }
    }
}
