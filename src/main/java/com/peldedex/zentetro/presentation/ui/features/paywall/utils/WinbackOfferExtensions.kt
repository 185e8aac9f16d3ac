/*
 * Builds winback offer details from a product, labelling its discount as the percentage by which
 * its weekly or monthly price sits below a base price given in micros.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.utils

import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import com.peldedex.zentetro.presentation.ui.features.paywall.model.WinbackOfferDetails
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

fun ProductDetails.toWinbackOfferDetails(
    basePriceMicros: Long,
    isMonthlyBase: Boolean = false,
): WinbackOfferDetails {
    // Keeps only digits and dots of the formatted price, so "$4.99" parses as 4.99; anything
    // unparsable becomes 0.0, yielding 100%.
    val baseEquivalent =
        if (isMonthlyBase) {
            pricePerMonth.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
        } else {
            pricePerWeek.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
        }
    // Micros to currency units, e.g. 9_990_000 gives 9.99; with 4.99 that yields 50%.
    val baseRefPrice = basePriceMicros / 1_000_000.0
    // Percentage below the base reference price, never negative.
    val pct = ((baseRefPrice - baseEquivalent) / baseRefPrice * 100).coerceAtLeast(0.0).roundToInt()
    val discountRelativeToWeeklyPrice = "$pct%"
    return WinbackOfferDetails(discountRelativeToWeeklyPrice, price, pricePerWeek, pricePerMonth)
}
