package com.peldedex.zentetro.presentation.ui.features.transcript

/** Eligibility + cooldown rules for the rating prompt. */
object ReviewPromptPolicy {
    const val MIN_COMPLETED_RECORDINGS = 2

    const val RATED_COOLDOWN_DAYS = 30L
    const val DISMISSED_COOLDOWN_DAYS = 7L
    const val NEGATIVE_COOLDOWN_DAYS = 90L

    /**
     * This is 24 × 60 × 60 × 1000, so a 7-day window is 604,800,000 ms.
     */
    private const val DAY_MS = 86_400_000L

    fun isEligible(completedRealRecordings: Long): Boolean =
        completedRealRecordings >= MIN_COMPLETED_RECORDINGS

    /** Single decision for "should the rating dialog show now". */
    fun shouldShowDialog(
        flagSet: Boolean,
        completedRealRecordings: Long,
        cooldownAllows: Boolean,
    ): Boolean =
        flagSet &&
            isEligible(completedRealRecordings) &&
            cooldownAllows

    /** Any active cooldown suppresses the prompt; each signal has its own
     * backoff window. [nowMs] is an epoch-millis clock value. */
    fun isAllowed(
        nowMs: Long,
        lastRatedMs: Long?,
        lastDismissedMs: Long?,
        lastNegativeMs: Long?,
    ): Boolean =
        !within(nowMs, lastRatedMs, RATED_COOLDOWN_DAYS) &&
            !within(nowMs, lastDismissedMs, DISMISSED_COOLDOWN_DAYS) &&
            !within(nowMs, lastNegativeMs, NEGATIVE_COOLDOWN_DAYS)

    /**
     * A null timestamp means no cooldown applies. The window is exclusive, so exactly days ×
     * DAY_MS later is allowed again, and a future timestamp yields a negative gap and counts as
     * within.
     */
    private fun within(
        nowMs: Long,
        timestampMs: Long?,
        days: Long,
    ): Boolean = timestampMs != null && (nowMs - timestampMs) < days * DAY_MS
}
