package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * Structured duration for the compact timeline row; the UI layer picks the unit
 * label. Absent (<= 0) is NOT modelled here — the formatter returns null.
 */
internal sealed interface CompactDuration {
    /** Under a minute, expressed in seconds (truncated, clamped to >=1s). */
    data class Seconds(val seconds: Int) : CompactDuration

    /** A minute or more but under an hour (clamped to >=1 minute). */
    data class Minutes(val minutes: Int) : CompactDuration

    /** An hour or more; `minutes` is the remainder past whole hours. */
    data class HoursMinutes(val hours: Int, val minutes: Int) : CompactDuration
}
