/*
 * Maps each screen state to a triple of transcript data, speaker names and profile name, and
 * passes it downstream.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

import kotlinx.coroutines.flow.FlowCollector

class SpeakerStateMapCollector(
    private val downstream: FlowCollector<Triple<TranscriptData, Map<String, SpeakerName>, String>>,
) :
    FlowCollector<TranscriptContract.State> {
    override suspend fun emit(value: TranscriptContract.State) {
        // States without transcript data return early and emit nothing, and a null profile name
        // becomes an empty string.
        downstream.emit(Triple(value.transcriptData ?: return, value.speakerNames, value.profileName.orEmpty()))
    }
}
