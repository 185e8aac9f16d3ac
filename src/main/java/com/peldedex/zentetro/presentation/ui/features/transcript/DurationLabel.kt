/*
 * Holds a duration as one of three whole-number shapes, chosen by sealed-type matching.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

sealed interface DurationLabel {
    data class Seconds(val seconds: Int) : DurationLabel

    data class Minutes(val minutes: Int) : DurationLabel

    data class HoursMinutes(val hours: Int, val minutes: Int) : DurationLabel
}
