package com.peldedex.zentetro.presentation.ui.features.main

/**
 * Winback offer: shown to a free user only after they have used the app.
 */
object WinbackOfferPolicy {

    /** Default minimum number of completed real recordings. */
    const val DEFAULT_MIN_COMPLETED_RECORDINGS = 3

    /** Parses a positive threshold, falling back to the default otherwise. */
    fun parseMinCompletedRecordings(raw: String?): Int =
        raw?.trim()?.toIntOrNull()?.takeIf { it >= 1 }
            ?: DEFAULT_MIN_COMPLETED_RECORDINGS

    /**
     * The trigger: not subscribed, RevenueCat ready, enough completed recordings and the
     * cooldown since the last showing has elapsed.
     */
    fun shouldShow(
        isSubscribed: Boolean,
        revenueCatReady: Boolean,
        completedRealRecordings: Long,
        minCompletedRecordings: Int,
        minutesSinceLastShown: Long,
        cooldownMinutes: Long,
    ): Boolean {
        // Checks run cheapest-first and any failure wins, so a subscriber never sees the offer
        // whatever the counts.
        if (isSubscribed) return false
        if (!revenueCatReady) return false
        if (completedRealRecordings < minCompletedRecordings) return false
        // Inclusive, so with a 60-minute cooldown the offer may show again at exactly 60 minutes;
        // a cooldown of zero or less never blocks.
        return minutesSinceLastShown >= cooldownMinutes
    }
}
