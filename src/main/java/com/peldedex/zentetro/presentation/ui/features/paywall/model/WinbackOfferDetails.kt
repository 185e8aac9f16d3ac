/*
 * Carries the winback offer's display texts, each defaulting to a fixed preformatted price or
 * percentage.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.model

data class WinbackOfferDetails(
    val percentSavedRelativeToWeekly: String = "95%",
    val yearlyPrice: String = "$34.99",
    val weeklyPrice: String = "$0.99",
    val monthPrice: String = "$5.99"
)
