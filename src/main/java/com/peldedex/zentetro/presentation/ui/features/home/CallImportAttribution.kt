package com.peldedex.zentetro.presentation.ui.features.home

/**
 * Call-import attribution helpers.
 *
 * The attribution window is one day.
 */
private const val MS_PER_MINUTE = 60L * 1_000L
/**
 * 24 × 60 × 60,000 = 86,400,000 ms.
 */
private const val CALL_GUIDE_ATTRIBUTION_WINDOW_MS = 24L * 60L * MS_PER_MINUTE

/** Minimum call length (seconds) worth importing — at or below this the call is too short. */
const val MIN_IMPORT_DURATION_SECONDS = 1.0

/**
 * Whether the call is too short to import. `durationSeconds` is the audio
 * duration in seconds; a call at or under [MIN_IMPORT_DURATION_SECONDS] is too
 * short. A negative duration means "unknown" and is not treated as too short.
 */
fun isTooShortToImport(durationSeconds: Double): Boolean = durationSeconds in 0.0..MIN_IMPORT_DURATION_SECONDS

/**
 * Minutes elapsed between [guideFinishedAtMs] and [nowMs], or `null` when there
 * is no [guideFinishedAtMs] or the elapsed time falls outside the attribution
 * window (including a negative elapsed time).
 */
fun minutesSinceCallGuide(
    guideFinishedAtMs: Long?,
    nowMs: Long,
): Long? {
    guideFinishedAtMs ?: return null
    val diff = nowMs - guideFinishedAtMs
    // The range includes both ends: a 0 ms difference and exactly 24 hours both pass, while clock
    // skew giving a negative diff returns null.
    if (diff !in 0..CALL_GUIDE_ATTRIBUTION_WINDOW_MS) return null
    // Integer division truncates, e.g. 119,999 ms gives 1 minute.
    return diff / MS_PER_MINUTE
}
