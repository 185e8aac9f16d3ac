/*
 * Holds one web plan's price in cents, with currency, billing interval and trial days.
 */
package com.peldedex.zentetro.data.remote

import kotlinx.serialization.Serializable

/**
 * A missing trialDays field deserializes as 0.
 */
@Serializable
data class WebPlanPrice(
    val plan: String,
    val amountCents: Long,
    val currency: String,
    val interval: String,
    val trialDays: Int = 0
)
