/*
 * Turns each transcript state into a PlayerProgress holding only playback status, position and
 * duration, and passes it to the wrapped collector; PlayerProgressFlow creates one for each
 * collection.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress

import kotlinx.coroutines.flow.FlowCollector

/** Intermediate FlowCollector that maps each [TranscriptContract.State] to [PlayerProgress]. */
internal class PlayerProgressCollector(
    private val collector: FlowCollector<PlayerProgress>,
) : FlowCollector<TranscriptContract.State> {
    /**
     * A new PlayerProgress is emitted for every upstream state, even when all three fields are
     * unchanged.
     */
    override suspend fun emit(value: TranscriptContract.State) {
        collector.emit(
            PlayerProgress(
                isPlaying = value.isPlaying,
                currentPosition = value.currentPosition,
                duration = value.duration,
            )
        )
    }
}
