package com.peldedex.zentetro.presentation.ui.features.transcript.component

/**
 * Positions and duration share one unit; zero duration means nothing is loaded yet.
 */
data class PlayerProgress(
    val isPlaying: Boolean = false,
    val currentPosition: Long = 0L,
    val duration: Long = 0L,
) {
    // Before playback has moved, the pill shows the total duration.
    val pillPosition: Long
        get() = if (!isPlaying && currentPosition <= 0L) duration else currentPosition
}
