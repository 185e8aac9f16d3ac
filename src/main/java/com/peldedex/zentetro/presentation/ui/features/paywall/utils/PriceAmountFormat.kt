package com.peldedex.zentetro.presentation.ui.features.paywall.utils

/** "$9.99" style amount ("€7.99" etc.); negative values count as 0.0 -> "$0.00". */
@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
internal fun formatPriceAmount(sign: String, value: Double): String {
    // Rounding to whole cents before splitting avoids float error, so 9.995 becomes 1000 cents and
    // shows as "$10.00".
    val cents = kotlin.math.round(value.coerceAtLeast(0.0) * 100).toLong()
    // Cents are padded to two digits, so 7 cents reads ".07" and not ".7".
    return "$sign${cents / 100}.${(cents % 100).toString().padStart(2, '0')}"
}

/**
 * "$0" label for the free option's per-month price line, keeping the currency
 * symbol from an actual store price: the non-digit prefix if there is one,
 * otherwise the non-digit suffix, otherwise a bare "0".
 */
internal fun zeroPriceLabel(price: String): String {
    // A store price of "$9.99" gives the prefix "$", so the label is "$0".
    val prefix = price.takeWhile { !it.isDigit() }
    if (prefix.isNotBlank()) return "${prefix}0"   // "$" -> "$0"
    // A suffix symbol as in "9,99 €" gives "0 €"; a price with no symbol on either side gives "0".
    val suffix = price.takeLastWhile { !it.isDigit() }
    return if (suffix.isNotBlank()) "0$suffix" else "0"
}
