package com.peldedex.zentetro.domain.model.usage

/** Which plan a user is on. */
enum class PlanTier {
    /**
     * Checked exhaustively by the cap rules, so a new tier must be handled there.
     */
    FREE,
    TRIAL,
    TRIAL_EXHAUSTED,
    PRO,
}
