package com.peldedex.zentetro.presentation.utils

import kotlin.math.roundToLong

/** Rounded to one decimal, e.g. 2.46 → "2.5", 3.0 → "3.0". */
fun Double.format1Decimal(): String {
    val tenths = (this * 10).roundToLong()
    // The sign is split off so -0.46 gives "-0.5", not "0.-5".
    val sign = if (tenths < 0) "-" else ""
    val abs = kotlin.math.abs(tenths)
    return "$sign${abs / 10}.${abs % 10}"
}
