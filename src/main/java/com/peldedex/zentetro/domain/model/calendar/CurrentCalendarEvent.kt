package com.peldedex.zentetro.domain.model.calendar

import kotlin.time.Instant

/**
 * A calendar meeting that's currently running (the latest-starting one if several overlap) as
 * projected for the UI.
 */
data class CurrentCalendarEvent(
    val id: String,
    val subject: String?,
    val startAt: Instant,
    val endAt: Instant?,
    val attendees: List<EventAttendee>,
)
