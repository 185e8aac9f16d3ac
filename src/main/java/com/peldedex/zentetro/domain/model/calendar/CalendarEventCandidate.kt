package com.peldedex.zentetro.domain.model.calendar

import kotlin.time.Instant

/**
 * One calendar event row considered when picking the current event.
 *
 * [endsAtGraceSec] extends the effective end by that many seconds; null means honor [endAt]
 * as-is.
 */
data class CalendarEventCandidate(
    val id: String,
    val subject: String?,
    val startAt: Instant,
    val endAt: Instant?,
    val isAllDay: Boolean,
    val status: String?,
    val attendees: List<EventAttendee>,
    val endsAtGraceSec: Int?,
)
