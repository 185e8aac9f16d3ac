package com.peldedex.zentetro.presentation.ui.features.home.timeline

import kotlin.ranges.coerceAtLeast

/**
 * Duration derivation for the compact timeline row's meta-row leg.
 *
 * Returns null for anything <= 0.
 *
 * `seconds.toLong()` truncates toward zero before the integer compare/divide, so
 * `seconds` in (0, 60) hits the `< 60L` branch and reports [CompactDuration.Seconds].
 */
internal fun compactDuration(seconds: Double): CompactDuration? {
    if (seconds <= 0.0) return null

    // Truncates toward zero: 59.9 becomes 59 and reports Seconds(59); 0.4 becomes 0, then the
    // clamp turns it into Seconds(1).
    val totalSeconds = seconds.toLong()
    return when {
        totalSeconds < 60L -> CompactDuration.Seconds(totalSeconds.toInt().coerceAtLeast(1))
        // 3599 seconds gives Minutes(59); 60 seconds gives Minutes(1).
        totalSeconds < 60L * 60L -> CompactDuration.Minutes((totalSeconds / 60).toInt().coerceAtLeast(1))
        else -> CompactDuration.HoursMinutes(
            hours = (totalSeconds / 3600).toInt(),
            minutes = ((totalSeconds % 3600) / 60).toInt(),
        )
    }
}
