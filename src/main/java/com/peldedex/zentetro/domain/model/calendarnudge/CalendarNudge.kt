package com.peldedex.zentetro.domain.model.calendarnudge

import kotlin.time.Instant

/**
 * A calendar reminder, either persisted or synthetic
 * (nudgeId = "calevt:" + eventId).
 */
data class CalendarNudge(
    val nudgeId: String,
    val calendarEventId: String?,
    val accountId: String?,
    val meetingTitle: String?,
    val startsAt: Instant?,
    val endsAt: Instant?,
    val endsAtGraceSec: Int?,
    val accountName: String?,
    val status: String?,
) {
    /** True when [nudgeId] carries the synthetic prefix. */
    val isSynthetic: Boolean get() = nudgeId.startsWith(SYNTHETIC_PREFIX)

    companion object {
        // A persisted nudge must never use this prefix, or isSynthetic would report it as
        // synthetic. For event "abc", the synthetic nudgeId is "calevt:abc".
        const val SYNTHETIC_PREFIX = "calevt:"
    }
}
