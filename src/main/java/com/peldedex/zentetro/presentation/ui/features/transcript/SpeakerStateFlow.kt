/*
 * Adapts a stream of transcript screen states into transcript, speaker-name and profile triples;
 * each collect subscribes to the source anew and maps it through a fresh SpeakerStateMapCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpeakerStateFlow(
    private val source: Flow<TranscriptContract.State>,
) : Flow<Triple<TranscriptData, Map<String, SpeakerName>, String>> {
    override suspend fun collect(collector: FlowCollector<Triple<TranscriptData, Map<String, SpeakerName>, String>>) {
        source.collect(SpeakerStateMapCollector(collector))
    }
}
