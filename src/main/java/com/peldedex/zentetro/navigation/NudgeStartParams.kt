/*
 * Holds a parsed nudge start deeplink and derives an auto-stop time from its end time plus the
 * grace period.
 */
package com.peldedex.zentetro.navigation

/** Normalized params for `parrotnotes://nudge/<id>?action=start&...`. */
data class NudgeStartParams(
    val nudgeId: String,
    val accountId: String?,
    val endsAtEpochMs: Long?,
    val graceSeconds: Long,
) {
    /**
     * Null without an end time; e.g. 1000 ms plus 60 s grace gives 61000 ms.
     */
    val autoStopAtEpochMs: Long?
        get() = endsAtEpochMs?.let { it + graceSeconds * 1000L }
}
