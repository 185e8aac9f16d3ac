package com.peldedex.zentetro.presentation.ui.features.record.utils

/** Seconds as zero-padded `HH:MM:SS`, e.g. 3725 gives "01:02:05". */
fun Number.formatTime(): String {
    // toLong drops any fraction, so 59.9 counts as 59 seconds.
    val total = toLong()
    return listOf(total / 3600, total % 3600 / 60, total % 60)
        .joinToString(":") { it.toString().padStart(2, '0') }
}

/** Seconds as zero-padded `MM:SS`; minutes are not wrapped into hours, e.g. 3725 gives "62:05". */
fun Number.formatTimeMMSS(): String {
    // Same truncation as above; minutes can grow past two digits, e.g. 6000 gives "100:00".
    val total = toLong()
    return "${(total / 60).toString().padStart(2, '0')}:${(total % 60).toString().padStart(2, '0')}"
}

/** Seconds as whole minutes, rounded down, e.g. 125 gives "2 min". */
fun Number.formatTotalMinutes(): String = "${toLong() / 60} min"
