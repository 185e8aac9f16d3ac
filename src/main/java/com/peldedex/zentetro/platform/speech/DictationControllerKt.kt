@file:JvmName("DictationControllerKt")

package com.peldedex.zentetro.platform.speech

import kotlin.math.log10

internal const val LEVEL_FLOOR_DB = -50.0
internal const val LEVEL_CEILING_DB = -12.0

/**
 * Maps a raw microphone RMS amplitude to a 0..1 input level on a dB curve.
 *
 * RMS is a linear amplitude, so the value is converted to decibels and that dB
 * range is linearly mapped to 0..1 (clamped at both ends).
 *
 *  non-positive / NaN RMS -> 0.0 (silence)
 *  amplitude treated as a dB range from [LEVEL_FLOOR_DB] to [LEVEL_CEILING_DB]
 */
fun micLevelFromRms(rms: Double): Float {
    // Guards log10, which would give NaN or -Infinity for these inputs.
    if (rms.isNaN() || rms <= 0.0) return 0f
    // For example, an rms of 0.1 is -20 dB, which maps to (-20+50)/38 ≈ 0.79, and an rms of 1.0 (0
    // dB) clamps to 1.
    val db = 20.0 * log10(rms)
    val norm = ((db - LEVEL_FLOOR_DB) / (LEVEL_CEILING_DB - LEVEL_FLOOR_DB))
        .coerceIn(0.0, 1.0)
    return norm.toFloat()
}
