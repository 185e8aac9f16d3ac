/*
 * Turns each triple of transcript, speaker names and profile into the resolved speaker list, and
 * stores it in view state only when it differs from the current list.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.resolveSpeakers

import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveSpeakersClosure1x2(private val viewModel: TranscriptViewModel) :
    FlowCollector<Triple<TranscriptData, Map<String, SpeakerName>, String>> {
    override suspend fun emit(value: Triple<TranscriptData, Map<String, SpeakerName>, String>) {
        val (data, names, profile) = value
        // Non-segmented transcripts have no segments, so they resolve to an empty speaker list.
        val segmented = data as? TranscriptData.Segmented
        val speakers =
            segmented
                ?.segments
                ?.let { resolveSpeakers(it, names, profile, viewModel.youText) }
                .orEmpty()
        // Skipping equal lists avoids redundant state updates.
        if (speakers != viewModel.currentState.speakers) {
            viewModel.setState { copy(speakers = speakers) }
        }
    }
}
