package com.peldedex.zentetro.domain.model.usage

import kotlin.ranges.coerceAtLeast

/** Warn once this many seconds or fewer remain before the cap. */
private const val WARN_BEFORE_CAP_SECONDS = 5 * 60

/** Trial per-file cap used when the server supplies none. */
private const val DEFAULT_TRIAL_FILE_CAP_SECONDS = 10800

/**
 * Resolves effective limits: the server when present, otherwise a subscription-only fallback so a paying
 * user is still Pro (limits omitted) before the first sync.
 */
fun effectivePlanLimits(server: PlanLimits?, isSubscribed: Boolean): PlanLimits =
    when {
        // No server plan yet: the tier follows the purchase, all other limits stay at their defaults.
        server == null -> PlanLimits(if (isSubscribed) PlanTier.PRO else PlanTier.FREE)
        // A Free read must not cap out a user we know is subscribed: report Pro with default limits.
        server.tier == PlanTier.FREE && isSubscribed -> PlanLimits(PlanTier.PRO)
        else -> server
    }

/**
 * Resolves the live recording cap from the snapshot + the tunable caps. Free / Exhausted take the
 * SMALLER of the file cap and the monthly remainder; Trial takes the smaller of the file cap and the
 * remaining trial budget; Pro is file-capped. Missing file caps fall back to the given defaults.
 */
fun recordingCapFor(
    limits: PlanLimits,
    freeMonthlyRemainingSeconds: Int,
    freeFileCapSeconds: Int,
    proFileCapSeconds: Int,
): RecordingCap =
    when (limits.tier) {
        // Pro ignores any trial or monthly budget: only the file cap applies, and it is a hard
        // cap.
        PlanTier.PRO -> RecordingCap(limits.fileCapSeconds ?: proFileCapSeconds, CapReason.PRO_FILE)
        PlanTier.TRIAL -> {
            // Without a server file cap the trial falls back to 10800 seconds, not to a
            // caller-supplied default.
            val trialFileCap = limits.fileCapSeconds ?: DEFAULT_TRIAL_FILE_CAP_SECONDS
            val remaining = limits.trialRemainingSeconds
            // A null budget means unknown, so the file cap binds; a negative budget is clamped to
            // a zero-second cap.
            if (remaining != null && remaining < trialFileCap) {
                // The trial budget is the binding ceiling: stop at the budget; remaining==cap falls to TRIAL_FILE.
                RecordingCap(remaining.coerceAtLeast(0), CapReason.TRIAL_BUDGET)
            } else {
                // Budget unknown or at least the file cap: the file cap binds.
                RecordingCap(trialFileCap, CapReason.TRIAL_FILE)
            }
        }
        // An exhausted trial is capped exactly like Free, using the caller's monthly remainder
        // rather than any trial field.
        PlanTier.FREE, PlanTier.TRIAL_EXHAUSTED -> {
            val remaining = freeMonthlyRemainingSeconds
            val fileCap = limits.fileCapSeconds ?: freeFileCapSeconds
            // Example: 600 s left this month against a 1800 s file cap gives a 600 s FREE_MONTHLY
            // cap; 0 or less gives a 0 s cap.
            if (remaining < fileCap) RecordingCap(remaining.coerceAtLeast(0), CapReason.FREE_MONTHLY)
            else RecordingCap(fileCap, CapReason.FREE_FILE)
        }
    }

/**
 * Whether this cap is a SOFT (gated) window that a recording may overrun. False for hard caps
 * (TRIAL_FILE / PRO_FILE), where the cap is the absolute ceiling. Shared by every cap-aware path so
 * they agree on which caps may be overrun.
 */
fun RecordingCap.allowsOverrun(): Boolean =
    when (reason) {
        // TRIAL_BUDGET is soft: a trial user nearing the end of the budget may keep recording past
        // it.
        CapReason.FREE_FILE, CapReason.FREE_MONTHLY, CapReason.TRIAL_BUDGET -> true
        CapReason.TRIAL_FILE, CapReason.PRO_FILE -> false
    }

/**
 * Whether a recording has reached a soft cap: true once `elapsedSeconds >= cap.seconds` for caps that
 * allow overrun; always false for hard caps.
 */
fun isOverCap(cap: RecordingCap, elapsedSeconds: Long): Boolean =
    cap.allowsOverrun() && elapsedSeconds >= cap.seconds.toLong()

/**
 * The seconds at which a recording is force-stopped. Soft caps may run on up to the Pro file cap;
 * hard caps (TRIAL_FILE / PRO_FILE) stop at their own seconds.
 */
fun hardStopSeconds(cap: RecordingCap, proFileCapSeconds: Int): Int =
    if (cap.allowsOverrun()) proFileCapSeconds else cap.seconds

/**
 * The seconds a recording is CHARGED at. A soft-cap overrun is clamped to `cap.seconds`;
 * hard caps (TRIAL_FILE / PRO_FILE) charge the full recorded length.
 */
fun chargedSeconds(cap: RecordingCap, recordedSeconds: Long): Long =
    if (cap.allowsOverrun()) minOf(recordedSeconds, cap.seconds.toLong()) else recordedSeconds

/**
 * Ceil-minutes-left to warn at, or null. Warns when more than 0 and at most 5 minutes remain.
 * Never warns for PRO_FILE caps.
 */
fun minutesLeftToWarn(cap: RecordingCap, elapsedSeconds: Long): Int? {
    // PRO_FILE is excluded, but TRIAL_FILE still warns even though it is a hard cap.
    if (cap.reason == CapReason.PRO_FILE) return null
    val secondsLeft = cap.seconds - elapsedSeconds
    // Warns only inside the last 300 seconds; at or past the cap there is nothing to count down.
    if (secondsLeft <= 0L || secondsLeft > WARN_BEFORE_CAP_SECONDS) return null
    // Rounds up so any partial minute counts: 61 s left gives 2, 60 s gives 1, 1 s gives 1.
    return (((secondsLeft + 59) / 60)).toInt()
}

/**
 * The over-limit verdict for `seconds`, given the PREVIOUS tick so the FIRST crossing is reported once.
 */
fun overLimitTick(cap: RecordingCap, previousSeconds: Long, seconds: Long): OverLimitTick =
    when {
        // Hard caps never report over-limit, since isOverCap is false for them.
        !isOverCap(cap, seconds) -> OverLimitTick.NONE
        // Only the tick that moves from below the cap to at or above it is CROSSED; later ticks
        // are OVER.
        previousSeconds < cap.seconds -> OverLimitTick.CROSSED
        else -> OverLimitTick.OVER
    }
