package com.peldedex.zentetro.domain.model

import kotlin.math.roundToInt

/** 1..99 while uploading, null when there is nothing to show (not uploading / raw 0%). */
fun uploadPercent(fraction: Float): Int? {
    // Zero or negative progress returns null, so 0% is never shown.
    if (fraction <= 0f) return null
    // Rounding is clamped to 99, so 0.996 shows 99 and not 100; 0.004 rounds up to 1.
    return (fraction * 100f).roundToInt().coerceIn(1, 99)
}

/** 1..79 while transcribing (below summarising), null when not a countable step. */
fun transcribePercent(serverProgress: Int): Int? =
    serverProgress.takeIf { it in 1 until SUMMARY_STEP_PROGRESS }

/** Transcription step percent only from the server status that performs that step. */
fun transcribePercentFor(status: String?, serverProgress: Int): Int? =
    serverProgress.takeIf { status.equals(TranscriptStatus.TRANSCRIBING.status, ignoreCase = true) }
        ?.let(::transcribePercent)

/** Analysing shows 1%; transcribing uses server progress (at least 1) below the summary step start. */
fun stepTranscribePercentFor(status: String?, serverProgress: Int): Int? =
    when {
        // Analysing has no server progress, so it shows a fixed 1%.
        status.equals(TranscriptStatus.ANALYSING.status, ignoreCase = true) -> 1
        // Progress 0 while transcribing shows as 1; from 80 on, the summary step takes over and
        // this returns null.
        status.equals(TranscriptStatus.TRANSCRIBING.status, ignoreCase = true) && serverProgress < SUMMARY_STEP_PROGRESS ->
            serverProgress.coerceAtLeast(1)
        else -> null
    }
