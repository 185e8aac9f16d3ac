/*
 * Carries one product's paywall pricing, with display-ready price texts and a nullable trial
 * period, discount and pre-discount yearly price.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.model

import com.peldedex.zentetro.data.local.repository.BillingPeriodUnit

/**
 * All price fields are preformatted strings except mainPrice, the numeric amount paired with
 * currencyCode.
 */
data class ProductDetails(
    val id: String,
    val price: String,
    val pricePerWeek: String,
    val pricePerMonth: String,
    val introductoryTrialPeriodDuration: String?,
    val discountRelativeToWeeklyPrice: String?,
    val fullYearlyPriceBeforeDiscount: String?,
    val periodUnit: BillingPeriodUnit,
    val mainPrice: Double,
    val currencyCode: String
)
