package com.peldedex.zentetro.platform.record

import kotlin.math.pow

/** Gain applied to amplitudes for the waveform display. */
const val RECORD_WAVEFORM_GAIN = 2f

/**
 * Maps an RMS fraction (relative to full scale, linear) to a raw 0→1 amplitude,
 * scaled by 3 and clamped. Display gain is applied later by [waveformBarLevel].
 */
fun amplitudeFromRms(rmsFraction: Double): Float {
    // NaN and silence map to 0, so a dB level of negative infinity also yields 0.
    if (rmsFraction.isNaN() || rmsFraction <= 0.0) return 0f
    // For example, 0.1 gives 0.3. Any value of 1/3 or more saturates at 1.
    return (rmsFraction * 3.0).toFloat().coerceIn(0f, 1f)
}

/**
 * Maps a decibel-scale level to a 0→1 amplitude by converting it to an RMS
 * fraction and routing it through [amplitudeFromRms].
 */
fun amplitudeFromDecibels(db: Double): Float =
    amplitudeFromRms(10.0.pow(db / 20.0))

// Display level: the amplitude scaled by RECORD_WAVEFORM_GAIN and clamped to 0..1.
fun waveformBarLevel(amplitude: Float): Float =
    (amplitude * RECORD_WAVEFORM_GAIN).coerceIn(0f, 1f)
