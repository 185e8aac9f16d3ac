package com.peldedex.zentetro.presentation.ui.features.settings

/** Aggregated usage across the capped resources. */
data class UsageSummary(
    /** Percentage of the capped allowance used, 0..100. */
    val percentUsed: Int,
    /** Fraction of the allowance used, 0f..1f. */
    val fraction: Float,
    /** Epoch seconds of the next allowance reset, or null when unknown. */
    val resetsAtEpochSeconds: Long?,
)
