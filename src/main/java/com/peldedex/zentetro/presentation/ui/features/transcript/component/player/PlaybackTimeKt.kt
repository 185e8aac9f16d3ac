@file:JvmName("PlaybackTimeKt")

package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import kotlin.math.max

/** Formats seconds as m:ss, or h:mm:ss when at least an hour; negatives count as zero. */
fun formatPlaybackTime(seconds: Long): String {
    val total = if (seconds < 0) 0L else seconds
    val h = total / 3600
    val m = (total % 3600) / 60
    // Example: 3725 gives h=1, m=2, s=5, formatted as "1:02:05"; 65 gives "1:05".
    val s = total % 60
    val ss = s.toString().padStart(2, '0')
    // Minutes are padded only when an hour part precedes them.
    return if (h > 0) "$h:${m.toString().padStart(2, '0')}:$ss" else "$m:$ss"
}

/** Remaining time prefixed with a minus sign, never below zero. */
fun formatRemaining(position: Long, duration: Long): String =
    "−" + formatPlaybackTime(max(0L, duration - position))
