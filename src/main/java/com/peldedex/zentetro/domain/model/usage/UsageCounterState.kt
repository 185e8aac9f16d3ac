/*
 * Tracks one counter's use against its tier limit; remaining, exhaustion and progress are
 * recomputed from those two values on every read.
 */
package com.peldedex.zentetro.domain.model.usage

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Represents the current state of a single usage counter.
 */
data class UsageCounterState(
    val counterType: UsageCounterType,
    val used: Double,
    val tierLimit: Double,
    val periodStart: Long,
    val periodEnd: Long,
) {
    val remaining: Double get() = (tierLimit - used).coerceAtLeast(0.0)
    val isExceeded: Boolean get() = used >= tierLimit
    /**
     * A non-positive limit yields 0 instead of dividing by it.
     */
    val usagePercent: Float get() = if (tierLimit > 0) (used / tierLimit).toFloat().coerceIn(0f, 1f) else 0f
}
