/*
 * Snapshot of quota usage against its limit, with pro status derived from the plan string.
 */
package com.peldedex.zentetro.domain.model.ask

import kotlin.time.Instant

/**
 * Снимок квоты.
 */
data class AskQuota(
    val used: Int,
    val limit: Int,
    val remaining: Int,
    val resetsAt: Instant?,
    val plan: String,
) {
    /**
     * Exact, case-sensitive match, so "Pro" or " pro" gives false.
     */
    val isPro: Boolean get() = plan == PLAN_PRO

    private companion object {
        const val PLAN_PRO = "pro"
    }
}
