package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import kotlinx.coroutines.flow.FlowCollector

/** Mirrors the user's subscription status into the upload-screen UI state. */
internal class UploadAudioViewModelObserveUserSubscriptionClosure1x1(
    private val viewModel: UploadAudioViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(isSubscribed: Boolean) {
        // Only the subscription flag changes; the rest of the state is copied across.
        viewModel.setState { copy(isSubscribed = isSubscribed) }
    }
}
