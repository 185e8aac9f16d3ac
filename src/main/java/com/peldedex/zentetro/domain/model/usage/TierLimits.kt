package com.peldedex.zentetro.domain.model.usage

/**
 * Static tier limit definitions shared between free and pro users.
 * These values define the caps for each usage counter type.
 *
 * To add a new counter type with different limits per tier:
 * 1. Add the type to [UsageCounterType]
 * 2. Add the limit mapping in [limitsForTier]
 */
object TierLimits {
    // ── Free Tier Limits ──
    const val FREE_AI_POWERED_RECORDINGS = 3.0
    /**
     * Minutes, while the duration caps below are in seconds.
     */
    const val FREE_RECORDING_MINUTES = 100.0
    const val FREE_AUDIO_IMPORTS = 3.0
    const val FREE_SHARE_TO_APP_IMPORTS = 3.0
    /**
     * 1800 s is 30 minutes per recording.
     */
    const val FREE_MAX_RECORDING_DURATION_SECONDS = 1800L
    const val FREE_AUDIO_RETENTION_DAYS = 30

    // ── Pro Tier Limits ──
    const val PRO_AI_POWERED_RECORDINGS = 999999.0
    /**
     * Unlike the 999999 placeholders, this is a real monthly ceiling.
     */
    const val PRO_RECORDING_MINUTES = 3000.0
    const val PRO_AUDIO_IMPORTS = 999999.0
    const val PRO_SHARE_TO_APP_IMPORTS = 999999.0
    /**
     * 10800 s is 3 hours, the same value as the trial per-file default.
     */
    const val PRO_MAX_RECORDING_DURATION_SECONDS = 10800L

    // ── Chat Limits ──
    const val FREE_CHAT_THREADS_PER_RECORDING = 2
    /**
     * Chat limits are not in limitsForTier, so callers read these constants directly.
     */
    const val PRO_CHAT_THREADS_PER_RECORDING = 10
    const val FREE_MESSAGES_PER_THREAD = 5

    /**
     * Retrieves the static limit configuration map for a given subscription tier.
     */
    fun limitsForTier(isPro: Boolean): Map<UsageCounterType, Double> =
        mapOf(
            UsageCounterType.AI_POWERED_RECORDINGS to
                (if (isPro) PRO_AI_POWERED_RECORDINGS else FREE_AI_POWERED_RECORDINGS),
            UsageCounterType.RECORDING_MINUTES to
                (if (isPro) PRO_RECORDING_MINUTES else FREE_RECORDING_MINUTES),
            UsageCounterType.AUDIO_IMPORTS to
                (if (isPro) PRO_AUDIO_IMPORTS else FREE_AUDIO_IMPORTS),
            UsageCounterType.SHARE_TO_APP_IMPORTS to
                (if (isPro) PRO_SHARE_TO_APP_IMPORTS else FREE_SHARE_TO_APP_IMPORTS),
        )
}
