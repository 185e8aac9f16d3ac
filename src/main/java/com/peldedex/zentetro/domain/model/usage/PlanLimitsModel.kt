package com.peldedex.zentetro.domain.model.usage

/**
 * The user's plan and its caps in seconds, as the server last reported them. A null cap is
 * unknown, and the cap rules fall back to their defaults.
 */
data class PlanLimits(
    val tier: PlanTier,
    val fileCapSeconds: Int? = null,
    val trialRemainingSeconds: Int? = null,
)
