package com.peldedex.zentetro.domain.model

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Elapsed-time progress estimators for the upload, transcribe and notes
 * phases. Each phase eases toward a target over its expected duration and
 * then creeps toward an asymptote, clamped to a per-phase ceiling.
 */

const val UPLOAD_EASE_TARGET = 70
/**
 * The upload creep targets 90 and is capped there, so byte-based progress can still climb to 99.
 */
const val UPLOAD_ESTIMATE_MAX = 90

/** Hard top for the upload phase. */
private const val UPLOAD_MAX_PERCENT = 99

/**
 * With an asymptote of 80 and a ceiling of 79, the estimate never reaches the notes phase on its
 * own.
 */
const val TRANSCRIBE_EASE_TARGET = 70

/** How long the finishing fill of the transcribe bar lasts. */
const val TRANSCRIBE_FINISH_FILL_MS = 500L

/** How long the filled transcribe bar is held before the finish ends. */
const val TRANSCRIBE_FINISH_HOLD_MS = 300L

/**
 * Notes ease to 80 by the expected time, then creep toward 100 but are capped at 95.
 */
const val NOTES_EASE_TARGET = 80
const val NOTES_MAX_PERCENT = 95

/**
 * Ease-out from [start] to [easeTarget] while [t] ≤ 1, then an exponential
 * creep toward [asymptote].
 */
private fun easeThenCreep(start: Double, t: Double, easeTarget: Double, asymptote: Double): Double {
    // A start above the ease target is kept, so the bar never moves backwards at t = 0.
    val target = max(start, easeTarget)
    return if (t <= 1.0) {
        // Quadratic ease-out: t = 0.5 gives 0.75 of the way; at t = 1 its slope is zero, matching
        // the creep's start value.
        val eased = 1.0 - (1.0 - t) * (1.0 - t)
        start + (target - start) * eased
    } else {
        // At t = 2 the result covers about 63% of the gap to the asymptote.
        target + (asymptote - target) * (1.0 - exp(-(t - 1.0)))
    }
}

/** Expected phase duration: a fixed part plus a per-audio-hour part, clamped. */
private fun expectedMs(
    audioSeconds: Double,
    fixedMs: Double,
    msPerAudioHour: Double,
    minMs: Long,
    maxMs: Long
): Long =
    (fixedMs + audioSeconds.coerceAtLeast(0.0) / 3_600.0 * msPerAudioHour)
        .roundToInt()
        .toLong()
        .coerceIn(minMs, maxMs)

/**
 * Expected time is floored at 1 ms to avoid dividing by zero.
 */
private fun fraction(elapsedMs: Long, expectedMs: Long): Double =
    elapsedMs.coerceAtLeast(0L).toDouble() / expectedMs.coerceAtLeast(1L)

/**
 * One audio hour gives 3 s + 40 s = 43 s, within 3 s to 120 s.
 */
fun expectedUploadMs(audioSeconds: Double): Long =
    expectedMs(audioSeconds, 3_000.0, 40_000.0, 3_000L, 120_000L)

fun estimatedUploadPercent(elapsedMs: Long, expectedMs: Long): Int =
    easeThenCreep(1.0, fraction(elapsedMs, expectedMs), UPLOAD_EASE_TARGET.toDouble(), UPLOAD_ESTIMATE_MAX.toDouble())
        .toInt()
        .coerceIn(1, UPLOAD_ESTIMATE_MAX)

/** Maps byte progress onto the remaining gap above [baseline]. */
fun uploadPercentFromBytes(baseline: Int, bytesPercent: Int): Int {
    val from = baseline.coerceIn(0, UPLOAD_MAX_PERCENT)
    // Integer math, e.g. baseline 70 at 50% bytes gives 70 + 29*50/100 = 84.
    return (from + (UPLOAD_MAX_PERCENT - from) * bytesPercent.coerceIn(0, 100) / 100)
        .coerceIn(1, UPLOAD_MAX_PERCENT)
}

/**
 * One audio hour gives 6 s + 22 s = 28 s, within 6 s to 75 s.
 */
fun expectedTranscribeMs(audioSeconds: Double): Long =
    expectedMs(audioSeconds, 6_000.0, 22_000.0, 6_000L, 75_000L)

/** The server percentage acts as a floor under the elapsed-time estimate. */
fun estimatedTranscribePercent(
    startPercent: Int,
    serverPercent: Int,
    elapsedMs: Long,
    expectedMs: Long
): Int {
    val ceiling = 79
    val start = startPercent.coerceIn(1, ceiling).toDouble()
    val estimate = easeThenCreep(start, fraction(elapsedMs, expectedMs), TRANSCRIBE_EASE_TARGET.toDouble(), 80.0)
    // The server value can raise the result but is still capped at 79.
    return max(estimate.toInt(), serverPercent).coerceIn(1, ceiling)
}

/**
 * Percent shown while the transcribe bar fills to 100 after the phase ended;
 * null once the fill and hold are over.
 */
fun transcribeFinishPercent(fromPercent: Int, elapsedMs: Long): Int? {
    // The total of 800 ms covers a 500 ms fill plus a 300 ms hold at 100.
    if (elapsedMs >= TRANSCRIBE_FINISH_FILL_MS + TRANSCRIBE_FINISH_HOLD_MS) return null
    val from = fromPercent.coerceIn(1, 100).toDouble()
    // Past 500 ms, t stays at 1, so the hold shows 100.
    val t = (elapsedMs.coerceAtLeast(0L).toDouble() / TRANSCRIBE_FINISH_FILL_MS).coerceAtMost(1.0)
    val eased = 1.0 - (1.0 - t) * (1.0 - t)
    return (from + (100.0 - from) * eased).roundToInt().coerceIn(1, 100)
}

/** Keeps transcribe active and notes pending while the finish fill runs. */
fun NoteProcessingState.Steps.whileTranscribeFinishes(): NoteProcessingState.Steps =
    copy(transcribed = StepState.Active, writingSummary = StepState.Pending)

/**
 * One audio hour gives 8 s + 14 s = 22 s, within 8 s to 45 s.
 */
fun expectedNotesMs(audioSeconds: Double): Long =
    expectedMs(audioSeconds, 8_000.0, 14_000.0, 8_000L, 45_000L)

/** Server progress above 80 while transcribing is rescaled into a notes floor. */
fun notesFloorPercentFor(status: String?, serverProgress: Int): Int =
    if (status.equals(TranscriptStatus.TRANSCRIBING.status, ignoreCase = true) && serverProgress >= 80) {
        ((serverProgress - 80) * 100 / 20).coerceIn(0, 99)
    } else {
        // Any other status, including null, gives no floor.
        0
    }

fun estimatedNotesPercent(startPercent: Int, serverFloor: Int, elapsedMs: Long, expectedMs: Long): Int {
    val start = startPercent.coerceIn(0, NOTES_MAX_PERCENT).toDouble()
    val estimate = easeThenCreep(start, fraction(elapsedMs, expectedMs), NOTES_EASE_TARGET.toDouble(), 100.0)
    // The floor may exceed 95, but the result never exceeds 99, e.g. server 99 gives floor 95.
    return max(estimate.toInt().coerceAtMost(NOTES_MAX_PERCENT), serverFloor).coerceIn(0, 99)
}
