package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that narrows [TranscriptContract.State] to the playback slice —
 * `isPlaying`, `currentPosition`, and `duration` — wrapped in [PlayerProgress].
 */
internal class PlayerProgressFlow(
    private val flow: Flow<TranscriptContract.State>,
) : Flow<PlayerProgress> {
    /**
     * No distinct filter here, so every upstream State emits a PlayerProgress even when only
     * unrelated fields changed.
     */
    override suspend fun collect(collector: FlowCollector<PlayerProgress>) =
        flow.collect(PlayerProgressCollector(collector))
}
