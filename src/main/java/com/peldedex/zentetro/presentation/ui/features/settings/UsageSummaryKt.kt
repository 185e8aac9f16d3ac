@file:JvmName("UsageSummaryKt")

package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.model.usage.UsageCounterState

import kotlin.math.roundToInt

/**
 * Combines the capped counters into one user-facing usage figure. Only counters
 * with a real cap (tierLimit > 0) participate — a bucket with no allowance is
 * excluded rather than being averaged in as 0%.
 *
 * Returns null when no counter has a trackable allowance.
 */
fun usageSummary(counters: List<UsageCounterState>): UsageSummary? {
    val tracked = counters.filter { it.tierLimit > 0.0 }
    if (tracked.isEmpty()) return null
    // Each counter's fraction is clamped to 0..1 before averaging, so one overrun counts as full:
    // 1.4 and 0.2 average to 0.6.
    val fraction = tracked.map { it.usagePercent.coerceIn(0f, 1f) }.average().toFloat()
    // Surface the earliest known reset among the tracked counters.
    val resetAt = tracked.map { it.periodEnd }.filter { it > 0L }.minOrNull()
    return UsageSummary(
        percentUsed = (fraction * 100).roundToInt(),
        fraction = fraction,
        resetsAtEpochSeconds = resetAt,
    )
}
