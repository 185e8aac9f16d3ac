package com.peldedex.zentetro.presentation.overlay

/**
 * Pure cap rules for tip/prompt overlays: at most one tip or prompt per visit, plus
 * per-session caps.
 */
object PacingPolicy {
    /** Default per-session tip cap. */
    const val DEFAULT_MAX_TIPS_PER_SESSION = 3

    /** At most this many prompts per session. */
    const val MAX_PROMPTS_PER_SESSION = 1

    /**
     * May another tip show now? False once something was shown at the current visit,
     * or once this session's cap of [maxPerSession] is spent.
     */
    fun canShowTip(visitTipShown: Boolean, sessionTipsShown: Int, maxPerSession: Int): Boolean =
        !visitTipShown && maxPerSession > 0 && sessionTipsShown < maxPerSession

    /**
     * Is the session's tip budget free enough to chain another tip? Does not check the
     * visit flag; bounded by [maxPerSession].
     */
    fun canChainTip(sessionTipsShown: Int, maxPerSession: Int): Boolean =
        maxPerSession > 0 && sessionTipsShown < maxPerSession

    /**
     * May a prompt show now? Only if nothing was shown at the current visit and the
     * session's prompt cap is not yet reached.
     */
    fun canShowPrompt(visitTipShown: Boolean, sessionPromptsShown: Int): Boolean =
        !visitTipShown && sessionPromptsShown < MAX_PROMPTS_PER_SESSION
}
